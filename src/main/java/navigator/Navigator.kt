package navigator

/** Screen navigation of an activity; each activity creates its own (BaseActivity.createNavigator). */
interface Navigator
