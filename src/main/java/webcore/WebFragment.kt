package webcore

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

/** A fragment that shows a web page; its host follows the page's title and hands it the back key. */
abstract class WebFragment : Fragment() {

    /** The title of the page shown, as the page sets it. */
    abstract val pageTitle: LiveData<String>

    /** Goes back in the page's history; false when there is nowhere to go back to. */
    abstract fun goBack(): Boolean
}
