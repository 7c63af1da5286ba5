package pl.weldevo.pianos.playlist

/**
 * Playlist tab: the user's songbook, users' songs from the cloud, or the bundled classics.
 */
enum class PlaylistType { USER, CLOUD, CLASSICS }
