/*
 * Every event except ShowMessageEvent is a singleton object; ShowMessageEvent carries the string
 * resource of its message.
 */
package pl.weldevo.pianos

/** One-shot events from MainViewModel to PianoActivity. */
sealed class ViewEvent {
    object RestartEvent : ViewEvent()
    object RateAppEvent : ViewEvent()
    object HideAdsEvent : ViewEvent()
    object ShowAdsEvent : ViewEvent()
    object ShowGameDialogEvent : ViewEvent()
    object ShowGameEvent : ViewEvent()
    data class ShowMessageEvent(val messageResId: Int) : ViewEvent()
}
