package pl.weldevo.pianos

import io.realm.Realm
import io.realm.RealmConfiguration
import pl.weldevo.pianos.repository.Migration
import pl.weldevo.pianos.repository.OldRepositoryModule

open class PianoApplication : BaseApplication() {

    /**
     * Lazy, so Realm is initialized and configured only on first access to the repository module.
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
        // Assigned before any use of the static reference, since lateinit throws if read earlier.
        pianoApplication = this
        setupServices()

        nativeAdsManager = NativeAdsProvider.create(pianoApplication)

    }

    private fun setupServices() {

    }

    companion object {
        init {
            // Loads the native library once when the companion is first touched, before any native
            // call.
            System.loadLibrary("native-lib")
        }

        lateinit var nativeAdsManager: NativeAdsManager
        lateinit var pianoApplication: PianoApplication

    }

}
