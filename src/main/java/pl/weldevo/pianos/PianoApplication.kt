/*
 * Application that wires the app's singletons by hand. onCreate stores itself, runs setupServices,
 * then creates the native ads manager. setupServices registers instances in order in a shared
 * list. build picks each class's constructor with the most parameters and fills every parameter
 * with the first registered instance of a matching type, so a class can only depend on what was
 * registered before it. The same list backs viewModelFactory and inject.
 */
package pl.weldevo.pianos

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import base.BaseApplication
import io.realm.Realm
import io.realm.RealmConfiguration
import javax.inject.Inject
import midi.MidiPlayer
import pl.weldevo.pianos.game.GameController
import pl.weldevo.pianos.player.SoundsManager
import pl.weldevo.pianos.repository.Migration
import pl.weldevo.pianos.repository.OldRepositoryModule
import pl.weldevo.pianos.room.PianoDatabase
import pl.weldevo.pianos.room.settings.SettingsDao
import recorder.Recorder

open class PianoApplication : BaseApplication() {

    /**
     * Lazy, so Realm is initialized and configured with schema version 3 only when setupServices
     * first reads this.
     */
    private val repositoryModule: OldRepositoryModule by lazy {
        Realm.init(this@PianoApplication)
        val realmConfig = RealmConfiguration.Builder()
            .schemaVersion(3)
            .migration(Migration())
            .build()
        Realm.setDefaultConfiguration(realmConfig)

        OldRepositoryModule(this@PianoApplication)
    }

    override fun onCreate() {
        super.onCreate()
        // Must be set before setupServices, which registers and passes pianoApplication.
        pianoApplication = this
        setupServices()

        nativeAdsManager = NativeAdsProvider.create(pianoApplication)

    }

    companion object {
        /**
         * Loads the native library when the companion is first initialized, before any of its
         * members are used.
         */
        init {
            System.loadLibrary("native-lib")
        }

        lateinit var nativeAdsManager: NativeAdsManager
        lateinit var pianoApplication: PianoApplication

        // The app's single instances (the wiring without a DI framework), built by setupServices.
        lateinit var settingsDao: SettingsDao
        lateinit var soundsManager: SoundsManager
        lateinit var oldRepositoryModule: OldRepositoryModule
        lateinit var midiPlayer: MidiPlayer
        lateinit var recorder: Recorder
        lateinit var gameController: GameController
        private val services = mutableListOf<Any>()

        /**
         * Builds the singletons once, after pianoApplication is set; later calls do nothing.
         * Constructor parameters are filled with the instances built before, matched by type.
         */
        fun setupServices() {
            if (services.isNotEmpty()) return
            services += pianoApplication
            settingsDao = add(PianoDatabase.getDatabase(pianoApplication).settingsDao)
            soundsManager = add(SoundsManager())
            oldRepositoryModule = add(pianoApplication.repositoryModule)
            midiPlayer = add(build(MidiPlayer::class.java))
            recorder = add(build(Recorder::class.java))
            gameController = add(build(GameController::class.java))
        }

        /** Builds the @Inject-constructor view models (MainViewModel, KeyboardViewModel, SettingsViewModel). */
        val viewModelFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = build(modelClass)
        }

        /** Fills the @Inject fields of an activity or fragment. */
        fun inject(target: Any) {
            // declaredFields covers only the target's own class, so @Inject fields declared in a
            // superclass are not filled.
            target.javaClass.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
                it.isAccessible = true
                it.set(target, service(it.type))
            }
        }

        private fun <T : Any> add(service: T): T = service.also { services += it }

        /**
         * The first registered instance that matches wins. For example, a Context parameter gets
         * pianoApplication because it is registered first. With no match, first throws
         * NoSuchElementException.
         */
        private fun service(type: Class<*>): Any = services.first { type.isInstance(it) }

        @Suppress("UNCHECKED_CAST")
        private fun <T> build(type: Class<T>): T {
            // Synthetic constructors are excluded. Among the rest, the one with the most
            // parameters is chosen, and all of its parameters must be resolvable through service.
            val constructor = type.constructors.filter { !it.isSynthetic }.maxBy { it.parameterCount }
            return constructor.newInstance(*constructor.parameterTypes.map(::service).toTypedArray()) as T
        }

    }

}
