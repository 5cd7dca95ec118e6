/*
 * Runs the main scoring screen of a domino score keeper: a horizontal board of the enabled players
 * and their score lists, a left drawer with all players and saved games, and a right drawer of
 * settings kept in PreferencesStorage. Player and game lists arrive from MainViewModel's LiveData,
 * and each change rebuilds the adapters. A score typed on the keypad or entered in the score sheet
 * dialog goes into the in-memory player lists, then to viewModel.saveScore, then to
 * checkFinishGame. The board's click handlers set currentPlayerPosition and currentScorePosition
 * before a dialog opens, and the dialog callbacks read them, so both index into the enabled
 * players only. Billing loads product details and purchase history to show or hide the ad banner
 * and the purchase entries in the settings drawer.
 */
package com.belbevik.dominoscore

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.navigation.NavigationView
import com.belbevik.dominoscore.database.AppDatabase
import com.belbevik.dominoscore.database.model.Game
import com.belbevik.dominoscore.database.model.Player
import com.belbevik.dominoscore.model.Score
import com.belbevik.dominoscore.support.GameAdapter
import com.belbevik.dominoscore.support.OnGameClickListener
import com.belbevik.dominoscore.support.OnPlayerClickListener
import com.belbevik.dominoscore.support.OnSavedGameClickListener
import com.belbevik.dominoscore.support.PlayerAdapter
import com.belbevik.dominoscore.support.SavedGameAdapter
import java.text.DateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Serves as the listener for the score sheet, player editor and saved-game editor dialogs, and
 * receives purchase updates from the billing client built in initBilling.
 */
class MainActivity : AppCompatActivity(),
    AddScoreBottomDialogFragment.OnComplete,
    EditPlayerDialog.OnComplete,
    EditSavedGameDialog.OnComplete,
    PurchasesUpdatedListener {

    /**
     * Database handle passed to the view model calls that write players or games. It is set in
     * onCreate before any observer or listener can use it.
     */
    lateinit var db: AppDatabase
    lateinit var viewModel: MainViewModel
    /**
     * Holds every setting this screen and the adapter listeners read. It is created in onCreate
     * before the first preference read.
     */
    lateinit var preferences: PreferencesStorage
    /**
     * Victory sound created once in onCreate, started by checkFinishGame and released in
     * onDestroy.
     */
    lateinit var player: MediaPlayer

    /**
     * Time in milliseconds, used as the Handler delay in toExit, within which a second back press
     * finishes the activity.
     */
    val timeExit: Long = 2000
    /**
     * Set by the first back press and cleared again by a delayed runnable after timeExit.
     */
    var isExit = false
    /**
     * Whether the keypad value is entered as negative. The sign button toggles it, and it is reset
     * after a keypad score is added.
     */
    var minus = false
    /**
     * Expansion state of the players list in the left drawer. It goes back to false whenever the
     * drawer closes.
     */
    var playersShown = false
    /**
     * Expansion state of the saved games list in the left drawer. It is reset together with
     * playersShown when the drawer closes.
     */
    var savedGamesShown = false
    /**
     * True while any enabled player has reached the game-over value. checkFinishGame recomputes
     * it, it is saved across re-creation, and gameListener reports it to the board adapter.
     */
    var isGameOver = false
    /**
     * Set just before code moves the seek bar, so the next onProgressChanged skips storing a
     * rounded value over the exact value the caller already stored.
     */
    var leaveChanging = false
    lateinit var gameAdapter: GameAdapter
    lateinit var playerAdapter: PlayerAdapter
    lateinit var savedGameAdapter: SavedGameAdapter
    /**
     * Index into the enabled players, not into all players, of the column whose score sheet is
     * open.
     */
    private var currentPlayerPosition = 0
    /**
     * Index, in that player's score list, of the score being edited or deleted.
     */
    private var currentScorePosition = 0

    /**
     * Each player list change rebuilds the drawer list with all players and the board with the
     * enabled players only.
     */
    var getPlayersObserver = object : Observer<List<Player>> {
        override fun onChanged(players: List<Player>) {
            initPlayersAdapter(players)
            initAdapter(players.filter { it.enabled })
        }
    }

    /**
     * Each saved game list change rebuilds the drawer's saved games list, shows the count, and
     * sets the indicator arrow's visibility by whether any saved games exist.
     */
    var getGamesObserver = object : Observer<List<Game>> {
        override fun onChanged(games: List<Game>) {
            initSavedGamesAdapter(games)
            findViewById<TextView>(R.id.text_view_saved_games_count_MA).text = games.size.toString()
            findViewById<ImageView>(R.id.image_view_saved_games_indicator).isVisible(games.isNotEmpty())
        }
    }

    lateinit var billingClient: BillingClient
    /**
     * Product details filled by querySkuDetails. The purchase entries look up their product here
     * and do nothing until it has loaded.
     */
    var skuDetailsList = mutableListOf<SkuDetails>()

    var savedGameListener : OnSavedGameClickListener = SavedGameClickListener(this)

    /**
     * Handles taps on the drawer's player rows: adding a player to the game or removing one, and
     * opening the player editor.
     */
    var playerListener : OnPlayerClickListener = object : OnPlayerClickListener {
        override fun onChange(player: Player) {
            // A player can be enabled only while fewer than 10 players are enabled, so at most 10
            // play at once. With 10 already enabled, a toast is shown instead.
            if (!player.enabled) {
                if (viewModel.players.value!!.filter { it.enabled }.size < 10) {
                    // The flag is flipped on the shared Player object from the LiveData list and
                    // then written with updatePlayer.
                    player.enabled = !player.enabled
                    viewModel.updatePlayer(db, player)
                } else Toast.makeText(this@MainActivity, getString(R.string.maximum_players), Toast.LENGTH_SHORT).show()
            } else if (player.enabled) {
                // Disabling needs at least 2 enabled players, this one included, so one always
                // stays. With 2 enabled, disabling one leaves 1. That last player's toggle then
                // only shows the toast.
                if (viewModel.players.value!!.filter { it.enabled }.size >= 2) {
                    player.enabled = !player.enabled
                    viewModel.updatePlayer(db, player)
                } else Toast.makeText(this@MainActivity, getString(R.string.one_player_must_stay), Toast.LENGTH_SHORT).show()
            }
        }

        // Opens the player editor with the player's id, name, colors and win count and three
        // display settings. The result comes back through onChange(player).
        override fun onClick(player: Player) {
            EditPlayerDialog
                .newInstance(player.id!!, player.name, player.color, player.defaultColor, preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY), preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY), player.winCount, preferences.getBooleanValue(PreferencesStorage.USE_WIN_VALUE_KEY))
                .show(supportFragmentManager, EditPlayerDialog.TAG)
        }

        override fun isThemeBlack(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY)
        }

        override fun useColors(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY)
        }
    }

    /**
     * Connects the board adapter to this screen: score entry, score editing and the display
     * settings the adapter reads when it binds rows.
     */
    var gameListener : OnGameClickListener = object : OnGameClickListener {
        override fun onAddClick(pos: Int, player: Player) {
            // Stored so that onAddClick(score), whether the dialog or the keypad branch below
            // calls it, adds to this column.
            currentPlayerPosition = pos
            val usingKeyboard = preferences.getBooleanValue(PreferencesStorage.USE_KEYBOARD_KEY)
            if (!usingKeyboard) {
                // Without the keypad, the score sheet dialog collects the score. The color passed
                // is 0 when the player keeps the default color or colors are off, and the player's
                // own color otherwise.
                AddScoreBottomDialogFragment
                    .newInstance(player.name, if (player.defaultColor || !preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY)) 0 else player.color, preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY))
                    .show(supportFragmentManager, "")
            } else {
                // In keypad mode the digits typed into the label are read. Text that does not
                // parse gives -1, and then nothing is added.
                val score = try {
                    findViewById<TextView>(R.id.text_view_label_MA).text.toString().toInt()
                } catch (ex: Exception) {
                    -1
                }
                if (score != -1) {
                    // With the sign flag set, the typed value is negated, so typing 15 adds
                    // Score(-15). The label then returns to 0, and the flag and the minus mark are
                    // cleared.
                    this@MainActivity.onAddClick(if (minus) Score(0-score) else Score(score))
                    findViewById<TextView>(R.id.text_view_label_MA).text = "0"
                    if (minus) {
                        findViewById<TextView>(R.id.text_view_sigh_MA).visibility = View.GONE
                        minus = !minus
                    }
                }
            }
        }

        override fun onScoreClick(playerPos: Int, player: Player, scorePos: Int, score: Score) {
            // Both positions are stored so that onChangeClick and onDeleteClick act on this exact
            // score. The dialog opens with the score's description and count and is marked as
            // editing an existing value.
            currentPlayerPosition = playerPos
            currentScorePosition = scorePos
            AddScoreBottomDialogFragment
                .newInstance(player.name, score.description, score.count, if (player.defaultColor || !preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY)) 0 else player.color, preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY))
                .apply { existingValue = true }
                .show(supportFragmentManager, "")
        }

        override fun getTextSize(): Int {
            return preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY)
        }

        // Returns the display width in pixels from the window manager's default display.
        override fun getWidth(): Int {
            return windowManager.defaultDisplay.width
        }

        // Counts the enabled players, and returns 200 while the player list has no value yet.
        override fun getPlayerCount(): Int {
            return viewModel.players.value?.filter { it.enabled }?.size ?: 200
        }

        override fun isThemeBlack(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY)
        }

        override fun useColors(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY)
        }

        override fun useWinValue(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.USE_WIN_VALUE_KEY)
        }

        override fun showName(): Boolean {
            return preferences.getBooleanValue(PreferencesStorage.SHOW_NAMES_KEY)
        }

        override fun isGameOver(): Boolean {
            return isGameOver
        }

        override fun onPlayerClick(player: Player) {
            EditPlayerDialog
                .newInstance(player.id!!, player.name, player.color, player.defaultColor, preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY), preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY), player.winCount, preferences.getBooleanValue(PreferencesStorage.USE_WIN_VALUE_KEY))
                .show(supportFragmentManager, EditPlayerDialog.TAG)
        }

        // Taps on a whole column need no action on this screen.
        override fun onClick(position: Int) {}
    }

    /**
     * Redraws both lists after a setting that changes how rows look, such as text size or the win
     * count display.
     */
    fun updateGameBoard() {
        playerAdapter.notifyDataSetChanged()
        gameAdapter.notifyDataSetChanged()
    }

    /**
     * Creates a new layout manager and adapter on every call, so each player list change replaces
     * the previous adapter instead of updating it.
     */
    private fun initPlayersAdapter(items: List<Player>) {
        with(findViewById<RecyclerView>(R.id.recycler_view_players_MA)) {
           layoutManager = LinearLayoutManager(this@MainActivity)
            playerAdapter = PlayerAdapter(playerListener)
            adapter = playerAdapter
            playerAdapter.update(items)
        }
    }

    /**
     * Like initPlayersAdapter, builds a fresh adapter for every saved games change and hands it
     * the whole list.
     */
    private fun initSavedGamesAdapter(items: List<Game>) {
        with(findViewById<RecyclerView>(R.id.recycler_view_saved_games_MA)) {
            layoutManager = LinearLayoutManager(this@MainActivity)
            savedGameAdapter = SavedGameAdapter(savedGameListener)
            adapter = savedGameAdapter
            savedGameAdapter.addItems(items)
        }
    }

    /**
     * The setup order matters. Preferences come before any read, and the database and view model
     * come before the observers fire. Each checkbox is set from its stored value before its
     * listener is attached, so the initial state is not written back or acted on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // A re-created screen (e.g. after rotation) keeps the player and score that an open score
        // sheet reports to, and whether the game is over.
        savedInstanceState?.let {
            currentPlayerPosition = it.getInt("current_player_position")
            currentScorePosition = it.getInt("current_score_position")
            isGameOver = it.getBoolean("is_game_over")
            findViewById<TextView>(R.id.text_view_game_over_MA).isVisible(isGameOver)
            findViewById<TextView>(R.id.text_view_label_MA).isVisible(!isGameOver)
        }

        player = MediaPlayer.create(this, R.raw.victory)

        preferences = PreferencesStorage(this)
        // When FIRST_LAUNCH_KEY is not set, the defaults are stored once: colors on, names shown,
        // game over on at 101 and text size 20. Setting the key keeps this block from running
        // again.
        if (!preferences.getBooleanValue(PreferencesStorage.FIRST_LAUNCH_KEY)) {
            preferences.storeBooleanValue(PreferencesStorage.FIRST_LAUNCH_KEY, true)
            preferences.storeBooleanValue( PreferencesStorage.USE_COLORS_KEY, true)
            preferences.storeBooleanValue( PreferencesStorage.SHOW_NAMES_KEY, true)
            preferences.storeBooleanValue( PreferencesStorage.USE_GAME_OVER_KEY, true)
            preferences.storeIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY, 101)
            preferences.storeIntValue(PreferencesStorage.TEXT_SIZE_KEY, 20)
        }
        // A stored text size above 30 goes back to 20. The size buttons below keep it between 16
        // and 28.
        if (preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY) > 30) preferences.storeIntValue(PreferencesStorage.TEXT_SIZE_KEY, 20)
        db = AppDatabase.getInstance(applicationContext)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // The observers are attached before loading starts, so the first results reach the
        // adapters.
        viewModel.players.observe(this, getPlayersObserver)
        viewModel.games.observe(this, getGamesObserver)
        viewModel.loadUsers(db)
        viewModel.loadGames(db)

        if (viewModel.country.value == null) viewModel.country.value = ""

        // Ads load only while no ad-free purchase is recorded. The purchase history check in
        // querySkuDetails can change this later.
        if (!preferences.getBooleanValue( PreferencesStorage.PURCHASE_KEY)) {
            initAdMobAds()
        }
        
        initBilling()

        //Keep screen on if needed
        val keepOn = preferences.getBooleanValue(PreferencesStorage.KEEP_SCREEN_ON_KEY)
        if (keepOn) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            findViewById<CheckBox>(R.id.checkbox_keep_screen_on_MA).isChecked = true
        }

        findViewById<CheckBox>(R.id.checkbox_show_names_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.SHOW_NAMES_KEY)
        findViewById<CheckBox>(R.id.checkbox_show_names_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.SHOW_NAMES_KEY, isChecked)
            findViewById<CheckBox>(R.id.checkbox_show_names_MA).isChecked = isChecked
            gameAdapter.notifyDataSetChanged()
        }

        // Only the window flag follows the box here. onCreate applies the stored value again on
        // the next start.
        findViewById<CheckBox>(R.id.checkbox_keep_screen_on_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.KEEP_SCREEN_ON_KEY, isChecked)
            if (isChecked) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }

        changeTheme()
        findViewById<CheckBox>(R.id.checkbox_black_theme_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY)
        findViewById<CheckBox>(R.id.checkbox_use_colors_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.USE_COLORS_KEY)
        // Theme and color changes redraw everything through changeTheme, which also refreshes the
        // adapters that read isThemeBlack and useColors.
        findViewById<CheckBox>(R.id.checkbox_black_theme_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.BLACK_THEME_KEY, isChecked)
            changeTheme()
        }
        findViewById<CheckBox>(R.id.checkbox_use_colors_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.USE_COLORS_KEY, isChecked)
            changeTheme()
        }

        // Shows or hides the drawer's player list, and turns the arrow 180 degrees while the list
        // is open.
        findViewById<View>(R.id.button_show_players_MA).setOnClickListener {
            playersShown = !playersShown
            findViewById<RecyclerView>(R.id.recycler_view_players_MA).isVisible(playersShown)
            findViewById<ImageView>(R.id.image_view_players_indicator).rotation = (if (playersShown) 180f else 0f)
        }

        findViewById<View>(R.id.button_show_saved_games_MA).setOnClickListener {
            savedGamesShown = !savedGamesShown
            findViewById<RecyclerView>(R.id.recycler_view_saved_games_MA).isVisible(savedGamesShown)
            findViewById<ImageView>(R.id.image_view_saved_games_indicator).rotation = (if (savedGamesShown) 180f else 0f)
        }

        // These toolbar buttons open the drawers, since the drawers start locked closed. Left
        // holds players and saved games, and right holds settings.
        findViewById<View>(R.id.button_players_MA).setOnClickListener { findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(
            Gravity.LEFT) }
        findViewById<View>(R.id.button_settings_MA).setOnClickListener { findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(
            Gravity.RIGHT) }

        // Locked closed so a swipe cannot open a drawer. onDrawerOpened unlocks it so a swipe can
        // shut it, and onDrawerClosed locks it again.
        findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            // Closing also folds both lists, so each opening starts with them collapsed.
            override fun onDrawerClosed(drawerView: View) {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                playersShown = false
                findViewById<RecyclerView>(R.id.recycler_view_players_MA).isVisible(playersShown)
                findViewById<ImageView>(R.id.image_view_players_indicator).rotation = (if (playersShown) 180f else 0f)
                savedGamesShown = false
                findViewById<RecyclerView>(R.id.recycler_view_saved_games_MA).isVisible(savedGamesShown)
                findViewById<ImageView>(R.id.image_view_saved_games_indicator).rotation = (if (!savedGamesShown) 0f else 180f)
            }

            override fun onDrawerOpened(drawerView: View) {
                findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

        })

        // Starts the purchase flow for remove_ads only after querySkuDetails has loaded that
        // product. The result arrives in onPurchasesUpdated.
        findViewById<TextView>(R.id.text_view_remove_ads_MA).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            val skuDetails = skuDetailsList.firstOrNull() { it.sku == "remove_ads" }
            if (skuDetails != null) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                billingClient.launchBillingFlow(this, flowParams)
            }
        }

        // Same flow for the gift product, which only brings a thank-you message in
        // onPurchasesUpdated.
        findViewById<TextView>(R.id.text_view_gift_MA).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            val skuDetails = skuDetailsList.firstOrNull() { it.sku == "gift" }
            if (skuDetails != null) {
                val flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()
                billingClient.launchBillingFlow(this, flowParams)
            }
        }


        // Opens the store page in the store app through a market URI, and falls back to the web
        // page when no app handles that scheme.
        findViewById<TextView>(R.id.text_view_feedback_MA).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
            val appPackageName = packageName // getPackageName() from Context or Activity object
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }

        }

        // setupSeekBar shows the stored game-over value and checks the box before that box's
        // listener is attached below.
        setupSeekBar()
        if (preferences.getBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY)) {
            findViewById<LinearLayout>(R.id.seek_bar_container_MA).visibility = View.VISIBLE
        } else findViewById<LinearLayout>(R.id.seek_bar_container_MA).visibility = View.GONE

        findViewById<CheckBox>(R.id.checkbox_use_game_over_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY, isChecked)
            // The bar is enabled and its container shown only while the option is on. The win
            // check runs again because switching the option can start or end the game-over state.
            findViewById<SeekBar>(R.id.seek_bar_value_MA).isEnabled = isChecked
            if (isChecked) {
                findViewById<LinearLayout>(R.id.seek_bar_container_MA).visibility = View.VISIBLE
            } else findViewById<LinearLayout>(R.id.seek_bar_container_MA).visibility = View.GONE
            checkFinishGame()
        }

        // Progress maps to steps of ten: progress 0 is 10 and progress 4 is 50. A drag stores the
        // rounded value and updates the label. Values between steps come only from the one-step
        // buttons.
        findViewById<SeekBar>(R.id.seek_bar_value_MA).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    // A change made by code is skipped once and the flag is cleared, so the exact
                    // value the caller stored stays.
                    if (leaveChanging) {
                        leaveChanging = false
                        return
                    }
                    // Example: progress 9 gives (9 + 1) * 10 = 100.
                    val newProgress = (progress + 1) * 10

                    findViewById<TextView>(R.id.text_view_game_over_value_MA).text = newProgress.toString()
                    preferences.storeIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY, newProgress)
                }

                // A code-set progress equal to the bar's own fires no callback and leaves
                // leaveChanging set; a user's drag clears it so that the drag is not skipped.
                override fun onStartTrackingTouch(seekBar: SeekBar) { leaveChanging = false }
                // The win check runs once when the drag ends, not on every progress step.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    checkFinishGame()
                }
            })

        // Adds one, up to 1000. Example: 101 becomes 102 and the bar is set to 102 / 10 - 1 = 9.
        // leaveChanging keeps that move from storing 100 over 102.
        findViewById<View>(R.id.button_inc_one_MA).setOnClickListener {
            var value = preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY)
            if (value >= 1000) return@setOnClickListener
            value++
            preferences.storeIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY, value)
            val progress = (value / 10) - 1
            findViewById<TextView>(R.id.text_view_game_over_value_MA).text = value.toString()
            leaveChanging = true
            findViewById<SeekBar>(R.id.seek_bar_value_MA).progress = progress
        }

        // Takes one away, down to no less than 10, with the same bar update. A value of 10 maps to
        // progress 0.
        findViewById<View>(R.id.button_dec_one_MA).setOnClickListener {
            var value = preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY)
            if (value <= 10) return@setOnClickListener
            value--
            preferences.storeIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY, value)
            val progress = (value / 10) - 1
            findViewById<TextView>(R.id.text_view_game_over_value_MA).text = value.toString()
            leaveChanging = true
            findViewById<SeekBar>(R.id.seek_bar_value_MA).progress = progress
        }

        // Keeps the drawer from taking over seek bar drags
        findViewById<SeekBar>(R.id.seek_bar_value_MA).setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            false
        }

        // Selects the 99 or 999 button from the stored setting before the group's listener is
        // attached.
        setupMaxInputValue()
        // The choice sets how many digits addNumber accepts and the maxInputValue saved with a
        // game.
        findViewById<RadioGroup>(R.id.radio_group_max_value_MA).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.button_99 -> {preferences.storeBooleanValue(PreferencesStorage.USE_999_KEY, false)}
                R.id.button_999 -> {preferences.storeBooleanValue(PreferencesStorage.USE_999_KEY, true)}
            }
        }

        findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.USE_KEYBOARD_KEY)
        // In keypad mode the label shows 0 as the number being typed. Otherwise it shows the
        // domino_score text, and the keypad and the minus mark are hidden.
        if (preferences.getBooleanValue(PreferencesStorage.USE_KEYBOARD_KEY)) {
            findViewById<TextView>(R.id.text_view_label_MA).text = "0"
            findViewById<LinearLayout>(R.id.container_keys_MA).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.text_view_label_MA).text = getString(R.string.domino_score)
            findViewById<LinearLayout>(R.id.container_keys_MA).visibility = View.GONE
            findViewById<TextView>(R.id.text_view_sigh_MA).visibility = View.GONE
        }

        // Turning the keypad on or off swaps the label between 0 and the domino_score text. The
        // sign flag is not changed here.
        findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.USE_KEYBOARD_KEY, isChecked)
            findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA).isChecked = isChecked
            if (isChecked) {
                findViewById<LinearLayout>(R.id.container_keys_MA).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_view_label_MA).text = "0"
            } else {
                findViewById<LinearLayout>(R.id.container_keys_MA).visibility = View.GONE
                findViewById<TextView>(R.id.text_view_label_MA).text = getString(R.string.domino_score)
            }
        }

        findViewById<CheckBox>(R.id.checkbox_use_win_value_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.USE_WIN_VALUE_KEY)
        findViewById<CheckBox>(R.id.checkbox_use_win_value_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.USE_WIN_VALUE_KEY, isChecked)
            findViewById<CheckBox>(R.id.checkbox_use_win_value_MA).isChecked = isChecked
            updateGameBoard()
        }

        findViewById<CheckBox>(R.id.checkbox_win_sound_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.USE_WIN_SOUND_KEY)
        findViewById<CheckBox>(R.id.checkbox_win_sound_MA).setOnCheckedChangeListener { buttonView, isChecked ->
            preferences.storeBooleanValue(PreferencesStorage.USE_WIN_SOUND_KEY, isChecked)
            findViewById<CheckBox>(R.id.checkbox_win_sound_MA).isChecked = isChecked
        }

        findViewById<View>(R.id.button_restart_MA).setOnClickListener {
            showRestartDialog()
        }

        // One listener serves all ten digit keys and maps each key id to its digit for addNumber.
        val addValueListener: View.OnClickListener = View.OnClickListener { v ->
            when (v?.id) {
                R.id.button_1_MA -> addNumber("1")
                R.id.button_2_MA -> addNumber("2")
                R.id.button_3_MA -> addNumber("3")
                R.id.button_4_MA -> addNumber("4")
                R.id.button_5_MA -> addNumber("5")
                R.id.button_6_MA -> addNumber("6")
                R.id.button_7_MA -> addNumber("7")
                R.id.button_8_MA -> addNumber("8")
                R.id.button_9_MA -> addNumber("9")
                R.id.button_0_MA -> addNumber("0")
            }
        }

        findViewById<AppCompatButton>(R.id.button_0_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_1_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_2_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_3_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_4_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_5_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_6_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_7_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_8_MA).setOnClickListener(addValueListener)
        findViewById<AppCompatButton>(R.id.button_9_MA).setOnClickListener(addValueListener)

        // Removes the last digit. A single remaining digit becomes 0 instead of an empty label.
        findViewById<View>(R.id.button_backspace_MA).setOnClickListener {
            if (findViewById<TextView>(R.id.text_view_label_MA).text.toString().length == 1)
                findViewById<TextView>(R.id.text_view_label_MA).text = "0"
            else findViewById<TextView>(R.id.text_view_label_MA).text = findViewById<TextView>(R.id.text_view_label_MA).text.toString().substring(0, findViewById<TextView>(R.id.text_view_label_MA).text.toString().length - 1)
        }

        // Flips the sign flag and shows the minus mark while it is set.
        findViewById<View>(R.id.button_change_sigh_MA).setOnClickListener {
            if (minus) {
                findViewById<TextView>(R.id.text_view_sigh_MA).visibility = View.GONE
            } else findViewById<TextView>(R.id.text_view_sigh_MA).visibility = View.VISIBLE
            minus = !minus
        }

        findViewById<TextView>(R.id.text_view_text_size_value_MA).text = preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY).toString()
        // Text size moves by one between 16 and 28, with a toast at either end. The board is
        // redrawn because its adapter reads the size through getTextSize.
        findViewById<View>(R.id.button_inc_size_MA).setOnClickListener {
            if (preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY) >= 28) {
                Toast.makeText(this@MainActivity, getString(R.string.max_value), Toast.LENGTH_SHORT).show()
            } else {
                preferences.storeIntValue(PreferencesStorage.TEXT_SIZE_KEY, preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY) + 1)
                updateGameBoard()
                findViewById<TextView>(R.id.text_view_text_size_value_MA).text = preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY).toString()
            }
        }

        findViewById<View>(R.id.button_dec_size_MA).setOnClickListener {
            if (preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY) <= 16) {
                Toast.makeText(this@MainActivity, getString(R.string.min_value), Toast.LENGTH_SHORT).show()
            } else {
                preferences.storeIntValue(PreferencesStorage.TEXT_SIZE_KEY, preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY)- 1)
                updateGameBoard()
                findViewById<TextView>(R.id.text_view_text_size_value_MA).text = preferences.getIntValue(PreferencesStorage.TEXT_SIZE_KEY).toString()
            }
        }

        // Encodes the board as player id, a colon and the comma-separated counts, with players
        // joined by slashes. Example: player 3 with 10 and 20 and player 5 with no scores gives
        // 3:10,20/5:. launchGame reads this format back.
        findViewById<AppCompatButton>(R.id.button_save_game_MA).setOnClickListener {
            var s = ""
            gameAdapter.items.forEachIndexed { index, item ->
                s += item.id.toString() + ":"
                // The comparison with size - 1 keeps a comma off the end of each player's counts,
                // and the same check keeps a slash off the last player.
                item.list.forEachIndexed { i, it -> s += it.count.toString() ;  if (i < item.list.size - 1) s += "," }
                if (index < gameAdapter.items.size - 1) s += "/"
            }
            // The short date and time format follows the device locale.
            val dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
            val cal = Calendar.getInstance()
            val dateTime = dateTimeFormat.format(cal.time)
            // The game keeps the game-over value and the 99 or 999 input limit, and goes to the
            // saved-game dialog. onChange(game) saves what that dialog returns.
            val game = Game(name = dateTime, winValue = preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY), maxInputValue = if (preferences.getBooleanValue(PreferencesStorage.USE_999_KEY)) 999 else 99, saveString = s)
            EditSavedGameDialog
                .newInstance(game, preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY), true)
                .show(supportFragmentManager, EditSavedGameDialog.TAG)
        }
    }

    /**
     * Checks one of the two radio buttons from USE_999_KEY. When the key is false, 99 is selected.
     */
    internal fun setupMaxInputValue() {
        if (preferences.getBooleanValue( PreferencesStorage.USE_999_KEY)) {
            findViewById<AppCompatRadioButton>(R.id.button_999).isChecked = true
        } else {
            findViewById<AppCompatRadioButton>(R.id.button_99).isChecked = true
        }
    }

    /**
     * Shows the stored game-over value and sets the bar to value / 10 - 1. leaveChanging is set
     * first so the callback does not overwrite the stored value. Example: 101 gives progress 9,
     * which would otherwise store 100.
     */
    fun setupSeekBar() {
        findViewById<TextView>(R.id.text_view_game_over_value_MA).text = preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY).toString()
        findViewById<CheckBox>(R.id.checkbox_use_game_over_MA).isChecked = preferences.getBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY)
        val progress = (preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY) / 10) - 1
        leaveChanging = true
        findViewById<SeekBar>(R.id.seek_bar_value_MA).progress = progress
    }

    /**
     * Appends a digit while the label holds fewer than 3 digits in 999 mode, or fewer than 2
     * otherwise. A label of 0 is replaced, so pressing 0 and then 7 gives 7, not 07.
     */
    fun addNumber(n: String) {
        if (findViewById<TextView>(R.id.text_view_label_MA).text.toString().length > (if (preferences.getBooleanValue( PreferencesStorage.USE_999_KEY)) 2 else 1)) return
        if (findViewById<TextView>(R.id.text_view_label_MA).text.toString() == "0") findViewById<TextView>(R.id.text_view_label_MA).text = n
        else findViewById<TextView>(R.id.text_view_label_MA).text = findViewById<TextView>(R.id.text_view_label_MA).text.toString() + n
    }

    /**
     * Asks before clearing every player's scores. The dialog cannot be dismissed with back or an
     * outside tap, so the user must choose a button.
     */
    private fun showRestartDialog() {
        val builder =  AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.restart_game))
        builder.setCancelable(false)
        builder.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            for (player in viewModel.players.value!!) {
                // Restarting clears the scores in memory; saveScore then stores the empty lists so
                // that a later reload does not bring the old scores back. checkFinishGame then
                // resets the game-over state and refreshes the board.
                player.list.clear()
            }
            viewModel.saveScore()
            checkFinishGame()
        }
        // Cancel closes the dialog and changes nothing.
        builder.setNegativeButton(getString(R.string.cancel)) { dialog, which -> dialog.cancel() }
        builder.create().show()
    }

    /**
     * Hides the banner, then pauses and destroys it, once an ad-free purchase is recorded.
     */
    fun disableAndHideAdMob() {
        findViewById<AdView>(R.id.adView).visibility = View.GONE
        findViewById<AdView>(R.id.adView)?.pause()
        findViewById<AdView>(R.id.adView)?.destroy()
    }

    /**
     * Wrapped in runOnUiThread, so it works the same whether onCreate or the purchase history
     * callback in querySkuDetails calls it. It loads one ad request and shows the banner.
     */
    private fun initAdMobAds() {
        runOnUiThread {
            val adRequest = AdRequest.Builder().build()
            findViewById<AdView>(R.id.adView).loadAd(adRequest)
            findViewById<AdView>(R.id.adView).adListener = AdMobAdListener()
            findViewById<AdView>(R.id.adView).visibility = View.VISIBLE
        }
    }

    /**
     * Builds the client with this activity as the purchase listener and pending purchases enabled.
     * When the connection comes up OK, querySkuDetails loads the products and checks history.
     * Other setup results and disconnects get no handling here.
     */
    private fun initBilling() {
        billingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails()
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Looks up the two in-app products and then the purchase history. Both answers arrive
     * asynchronously in their callbacks.
     */
    fun querySkuDetails() {
            val skuList = ArrayList<String>()
            skuList.add("remove_ads")
            skuList.add("gift")
            val params = SkuDetailsParams.newBuilder()
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
            // Each product found is kept for the purchase entries. remove_ads is shown with its
            // price only while no ad-free purchase is stored. gift is shown whenever it is found.
            billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
                if (skuDetailsList == null) return@querySkuDetailsAsync
                this@MainActivity.skuDetailsList.addAll(skuDetailsList)
                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == "remove_ads") {
                        if (!preferences.getBooleanValue(PreferencesStorage.PURCHASE_KEY)) {
                            findViewById<TextView>(R.id.text_view_remove_ads_MA).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.text_view_remove_ads_MA).text = getString(R.string.remove_ads) + " (" + skuDetails.price + ")"
                        }
                    }
                    if (skuDetails.sku == "gift") {
                            findViewById<TextView>(R.id.text_view_gift_MA).visibility = View.VISIBLE
                    }

                }
            }

        // The purchase history sets the stored flag. A remove_ads entry records the purchase and
        // hides ads if that is not stored yet. No such entry clears a stored flag and loads ads
        // again. A null history counts as no remove_ads entry.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP
        ) { billingResult, purchasesList ->
            if (purchasesList?.map { it.sku }?.contains("remove_ads") == true) {
                if (!preferences.getBooleanValue( PreferencesStorage.PURCHASE_KEY))
                    removeAdsPurchaseDone()
            } else if (preferences.getBooleanValue(PreferencesStorage.PURCHASE_KEY)) {
                preferences.storeBooleanValue(PreferencesStorage.PURCHASE_KEY, false)
                initAdMobAds()
            }
        }
    }

    /**
     * Records the purchase, hides the remove-ads entry and removes the banner. Both the history
     * check and onPurchasesUpdated call it.
     */
    fun removeAdsPurchaseDone() {
        preferences.storeBooleanValue(PreferencesStorage.PURCHASE_KEY, true)
        findViewById<TextView>(R.id.text_view_remove_ads_MA).visibility = View.GONE
        findViewById<AdView>(R.id.adView)?.visibility = View.GONE
        disableAndHideAdMob()
    }

    /**
     * The remove-ads entry is hidden on every purchase update, whatever the result. Only PURCHASED
     * items with an OK result are acted on: remove_ads is acknowledged, recorded and thanked, and
     * gift is thanked.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        findViewById<TextView>(R.id.text_view_remove_ads_MA).visibility = View.GONE
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (item in purchases) {
                if (item.purchaseState != Purchase.PurchaseState.PURCHASED) continue
                if (item.sku == "remove_ads") {
                    acknowledgePurchase(item)
                    removeAdsPurchaseDone()
                    showDialog(getString(R.string.thanks), getString(R.string.never_see_ads))
                }
                if (item.sku == "gift") {
                    showDialog(getString(R.string.thanks), getString(R.string.you_are_the_best))
                }
            }
        }
    }

    /**
     * A purchase that is already acknowledged is skipped, and the result of the acknowledge call
     * is not examined.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.isAcknowledged) return
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) { _ -> }
    }

    /**
     * Simple dismissible message dialog, used for the purchase thank-you messages.
     */
    private fun showDialog(title: String, message: String) {
        val builder =  AlertDialog.Builder(this)
        builder.setTitle(title)
        builder.setMessage(message)
        builder.setCancelable(true)
        builder.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
        builder.create().show()
    }

    /**
     * Applies the black or white theme to the window, both drawers and every labelled control. On
     * API 21 and up the status bar color follows the theme.
     */
    private fun changeTheme() {
        if (preferences.getBooleanValue(PreferencesStorage.BLACK_THEME_KEY)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.color_black)
                }
            }
            // Clearing all system UI flags removes the light status bar flag set by the white
            // theme, so the status icons draw light on black.
            window.decorView.systemUiVisibility = 0
            findViewById<RelativeLayout>(R.id.container_main_MA).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
            findViewById<NavigationView>(R.id.nav_view_people).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
            findViewById<NavigationView>(R.id.nav_view_settings).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black))
            findViewById<View>(R.id.toolbar_divider).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_divider))
            findViewById<View>(R.id.divider_settings_drawer).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_divider))
            findViewById<View>(R.id.keyboard_divider_MA).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white_divider))
            findViewById<TextView>(R.id.text_view_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_players_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_settings_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_black_theme_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_colors_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_keep_screen_on_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_remove_ads_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_gift_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_feedback_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_show_names_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_game_over_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_game_over_value_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_use_game_over_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_max_enter_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_use_keyboard_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_text_size_value_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_text_size_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_use_win_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_win_sound_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_saved_games_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<TextView>(R.id.text_view_saved_games_count_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatRadioButton>(R.id.button_99).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatRadioButton>(R.id.button_999).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatImageButton>(R.id.button_settings_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_players_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_restart_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_inc_one_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_dec_one_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_inc_size_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_dec_size_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.image_view_players_indicator).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.image_view_saved_games_indicator).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatButton>(R.id.button_save_game_MA).background = this.resources.getDrawable(R.drawable.bg_white_round_border)
            findViewById<AppCompatButton>(R.id.button_1_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_2_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_3_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_4_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_5_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_6_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_7_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_8_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_9_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_0_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_save_game_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatButton>(R.id.button_change_sigh_MA).setTextColor(ContextCompat.getColor(this, R.color.color_white_text))
            findViewById<AppCompatImageButton>(R.id.button_backspace_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_white_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<CheckBox>(R.id.checkbox_black_theme_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_use_colors_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_keep_screen_on_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_show_names_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_use_game_over_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_use_win_value_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<CheckBox>(R.id.checkbox_win_sound_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_black)
            findViewById<AppCompatRadioButton>(R.id.button_99)?.setButtonDrawable(R.drawable.radio_button_selector_black)
            findViewById<AppCompatRadioButton>(R.id.button_999)?.setButtonDrawable(R.drawable.radio_button_selector_black)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    statusBarColor = ContextCompat.getColor(this@MainActivity, R.color.color_white)
                }
            }
            // The light status bar flag makes the status icons draw dark on the white bar.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            findViewById<RelativeLayout>(R.id.container_main_MA).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
            findViewById<NavigationView>(R.id.nav_view_people).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
            findViewById<NavigationView>(R.id.nav_view_settings).setBackgroundColor(ContextCompat.getColor(this, R.color.color_white))
            findViewById<View>(R.id.toolbar_divider).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black_divider))
            findViewById<View>(R.id.divider_settings_drawer).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black_divider))
            findViewById<View>(R.id.keyboard_divider_MA).setBackgroundColor(ContextCompat.getColor(this, R.color.color_black_divider))
            findViewById<TextView>(R.id.text_view_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_players_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_divider))
            findViewById<TextView>(R.id.text_view_settings_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_black_theme_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_colors_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_remove_ads_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_keep_screen_on_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_gift_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_feedback_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_show_names_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_game_over_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_game_over_value_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_use_game_over_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_max_enter_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_use_keyboard_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_text_size_value_label_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_text_size_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_use_win_value_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_win_sound_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_saved_games_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<TextView>(R.id.text_view_saved_games_count_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatRadioButton>(R.id.button_99).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatRadioButton>(R.id.button_999).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatImageButton>(R.id.button_settings_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_players_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_restart_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_inc_one_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_dec_one_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_inc_size_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatImageButton>(R.id.button_dec_size_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.image_view_players_indicator).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.image_view_saved_games_indicator).setColorFilter(ContextCompat.getColor(this, R.color.color_black_button), PorterDuff.Mode.SRC_ATOP)
            findViewById<AppCompatButton>(R.id.button_save_game_MA).background = this.resources.getDrawable(R.drawable.bg_black_round_border)
            findViewById<AppCompatButton>(R.id.button_1_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_2_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_3_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_4_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_5_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_6_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_7_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_8_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_9_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_0_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_save_game_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatButton>(R.id.button_change_sigh_MA).setTextColor(ContextCompat.getColor(this, R.color.color_black_text))
            findViewById<AppCompatImageButton>(R.id.button_backspace_MA).setColorFilter(ContextCompat.getColor(this, R.color.color_black_text), PorterDuff.Mode.SRC_ATOP)
            findViewById<CheckBox>(R.id.checkbox_black_theme_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_use_colors_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_keep_screen_on_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_show_names_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_use_game_over_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_use_keyboard_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_use_win_value_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<CheckBox>(R.id.checkbox_win_sound_MA)?.setButtonDrawable(R.drawable.checkbox_button_selector_white)
            findViewById<AppCompatRadioButton>(R.id.button_99)?.setButtonDrawable(R.drawable.radio_button_selector_white)
            findViewById<AppCompatRadioButton>(R.id.button_999)?.setButtonDrawable(R.drawable.radio_button_selector_white)
        }

        // The adapters may not exist yet when onCreate calls this before the first player list
        // arrives. Once they exist they are redrawn, because they read the theme through the
        // listeners.
        if (::gameAdapter.isInitialized) {
            gameAdapter.notifyDataSetChanged()
        }

        if (::playerAdapter.isInitialized) {
            playerAdapter.notifyDataSetChanged()
        }
    }


    /**
     * The board scrolls horizontally with one column per enabled player, and gets a new adapter on
     * every player list change.
     */
    private fun initAdapter(items: List<Player>) {
        with(findViewById<RecyclerView>(R.id.recycler_view_MA)) {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            gameAdapter = GameAdapter(gameListener)
            adapter = gameAdapter
            gameAdapter.update(items)
        }
    }

    /**
     * Restores a saved game from its save string. The first pass enables exactly the players whose
     * ids appear, stores that, and empties every player's scores. The second pass adds each saved
     * count back. Example: 3:10,20/5: enables players 3 and 5, gives player 3 scores 10 and 20,
     * and leaves player 5 empty. A null save string disables every player.
     */
    fun launchGame(game: Game) {
        val playersId = game.saveString?.split("/")
        val idList = mutableListOf<Int>()
        playersId?.forEach { it ->
            val colonIndex = it.indexOf(":")
            val playerId = it.substring(0, colonIndex).toInt()
            idList.add(playerId)
        }
        viewModel.players.value?.forEach {
            // Players are enabled by membership alone, so the board keeps the loaded player order,
            // not the saved order.
            it.enabled = idList.contains(it.id)
            viewModel.updatePlayer(db, it)
            it.list.clear()
        }
        playersId?.forEach { it ->
            val colonIndex = it.indexOf(":")
            val playerId = it.substring(0, colonIndex)
            // A saved id that no longer matches any loaded player (one since removed) is skipped.
            val playerFromList = viewModel.players.value?.firstOrNull { it.id == playerId.toInt() }
            val playerScoresIndex = it.indexOf(":") + 1
            val playerScores = it.substring(playerScoresIndex, it.length)
            // An entry with nothing after the colon leaves that player with no scores.
            if (playerScores.isEmpty()) return@forEach
            playerScores.split(",").forEach { count ->
                playerFromList?.list?.add(Score(count.toInt()))
            }
            // The board is refreshed with the enabled players after each entry that has scores.
            gameAdapter.update(viewModel.players.value!!.filter { it.enabled })
        }
        gameAdapter.notifyDataSetChanged()
        // Saving stores the restored scores, so a later reload shows them.
        viewModel.saveScore()
    }

    /**
     * Called by the score sheet and by the keypad branch of gameListener. Adds the score to the
     * column chosen by currentPlayerPosition, refreshes that column, saves and checks for game
     * over.
     */
    override fun onAddClick(score: Score) {
        // The position indexes the enabled players in the same order that initAdapter gave the
        // board.
        val user = viewModel.players.value!!.filter { it.enabled }[currentPlayerPosition]
        user.list.add(score)
        gameAdapter.updateOne(viewModel.players.value!!.filter { it.enabled }, currentPlayerPosition)
        viewModel.saveScore()
        checkFinishGame()
    }

    /**
     * Replaces the score at currentScorePosition by removing it and inserting the new one at the
     * same index, so the order of scores is kept.
     */
    override fun onChangeClick(score: Score) {
        val user = viewModel.players.value!!.filter { it.enabled }[currentPlayerPosition]
        user.list.removeAt(currentScorePosition)
        viewModel.players.value!!.filter { it.enabled }[currentPlayerPosition].list.add(currentScorePosition, score)
        gameAdapter.notifyItemChanged(currentPlayerPosition)
        gameAdapter.updateOne(viewModel.players.value!!.filter { it.enabled }, currentPlayerPosition)
        viewModel.saveScore()
        checkFinishGame()
    }

    /**
     * Removes the chosen score. The scores after it move up one index.
     */
    override fun onDeleteClick() {
        val user = viewModel.players.value!!.filter { it.enabled }[currentPlayerPosition]
        user.list.removeAt(currentScorePosition)
        gameAdapter.notifyItemChanged(currentPlayerPosition)
        viewModel.saveScore()
        checkFinishGame()
    }

    override fun onChange(player: Player) {
        // The edit dialog does not carry the enabled flag, so the stored player's flag is kept.
        player.enabled = viewModel.players.value?.firstOrNull { it.id == player.id }?.enabled ?: player.enabled
        viewModel.updatePlayer(db, player)
    }

    /**
     * Passes the game returned by the saved-game dialog to the view model to store.
     */
    override fun onChange(game: Game) {
        viewModel.saveGame(db, game)
    }

    /**
     * The game is over when any enabled player's score() value is at or above the game-over value.
     * With the option off, the state is cleared. In both cases the board is redrawn because it
     * reads isGameOver. Example: with the value at 101, a player at 98 who gets 5 reaches 103 and
     * the game ends.
     */
    private fun checkFinishGame() {
        if (preferences.getBooleanValue(PreferencesStorage.USE_GAME_OVER_KEY)) {
            val wasGameOver = isGameOver
            // Reset before the loop, so lowering scores or raising the value can end the game-over
            // state.
            isGameOver = false
            viewModel.players.value!!.filter { it.enabled }.forEach {
                val sum = it.score()
                if (sum >= preferences.getIntValue(PreferencesStorage.GAME_OVER_VALUE_KEY)) {
                    isGameOver = true
                    // The win is counted only when the game becomes over. While it stays over,
                    // further score edits or threshold changes add no win to the same player.
                    if (!wasGameOver) {
                        // The new win count is written right away with updatePlayer.
                        it.winCount += 1
                        viewModel.updatePlayer(db, it)
                    }
                }
            }
            if (isGameOver) {
                findViewById<TextView>(R.id.text_view_game_over_MA).visibility = View.VISIBLE
                findViewById<TextView>(R.id.text_view_label_MA).visibility = View.GONE
                // The sound plays on every check that finds the game over, including edits after
                // the game has ended.
                if (preferences.getBooleanValue(PreferencesStorage.USE_WIN_SOUND_KEY)) player.start()
            } else {
                findViewById<TextView>(R.id.text_view_game_over_MA).visibility = View.GONE
                findViewById<TextView>(R.id.text_view_label_MA).visibility = View.VISIBLE
            }
        } else {
            isGameOver = false
            findViewById<TextView>(R.id.text_view_game_over_MA).visibility = View.GONE
            findViewById<TextView>(R.id.text_view_label_MA).visibility = View.VISIBLE
        }
        gameAdapter.notifyDataSetChanged()
    }

    /**
     * The keys match the ones onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("current_player_position", currentPlayerPosition)
        outState.putInt("current_score_position", currentScorePosition)
        outState.putBoolean("is_game_over", isGameOver)
    }

    override fun onResume() {
        super.onResume()
        // The banner's resume, pause and destroy follow the activity's own lifecycle.
        findViewById<AdView>(R.id.adView)?.resume()
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The victory sound is started from checkFinishGame; it is stopped and released here.
        player.stop()
        player.release()
        findViewById<AdView>(R.id.adView)?.destroy()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AdView>(R.id.adView)?.pause()
    }

    /**
     * Back first closes an open drawer. Only with both drawers closed does it count toward
     * exiting.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.RIGHT) || findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT))
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        else
            toExit()
    }

    /**
     * Two presses within timeExit finish the activity. The first shows a toast and sets isExit,
     * and a delayed runnable clears it after 2000 ms.
     */
    private fun toExit() {
        if (isExit) {
            finish()
        } else {
            isExit = true
            Toast.makeText(this, getString(R.string.tap_to_exit), Toast.LENGTH_SHORT).show()
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    isExit = false
                }
            }, timeExit)
        }
    }
}
