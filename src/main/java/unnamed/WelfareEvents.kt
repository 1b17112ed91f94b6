package unnamed

/** A dialog page ([fragment], shown under [tag]) was closed. */
class CloseDialogFragmentEvent(val tag: String?, val fragment: Any?)

/** A page that shows the welfare data. */
interface WelfareView
