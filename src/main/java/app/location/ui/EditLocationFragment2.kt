/*
 * A toolbar fragment for picking a home or work address. The factory stores a screen type in the
 * arguments under "viewHomeWork". onViewCreated sets the label from that value and routes back and
 * label clicks through FunctionClickListener into onClick. onClick forwards each click to the
 * EditLocationListener host that onAttach captured. Views are found through an id cache that
 * onDestroyView empties.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ui.NavigationScreen
import app.ui.ViewIds
import com.calvinix.lechalapp.R

class EditLocationFragment2 : Fragment() {
    /**
     * The host activity must implement this, or onAttach throws.
     */
    interface EditLocationListener {
        fun onLocationNameClick()
        fun onBack()
    }

    companion object Factory {
        fun newInstance(screenType: NavigationScreen)
                : Fragment {
            val bundle = Bundle()
            // The key must match the one read in onViewCreated.
            bundle.putSerializable("viewHomeWork", screenType)
            val fragment = EditLocationFragment2()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onAttach and cleared in onDetach, so the safe calls in onClick turn clicks after
     * detach into no-ops.
     */
    private var listener: EditLocationListener? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        return inflater.inflate(R.layout.view_edit_location_tool_bar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // findCachedView works here because the view returned by onCreateView is already attached
        // to the fragment. The !! throws if the layout lacks the id.
        findCachedView<ImageView>(ViewIds.back)!!.setOnClickListener(FunctionClickListener({ onClick(it) }))
        findCachedView<TextView>(ViewIds.location_name)!!.setOnClickListener(FunctionClickListener({ onClick(it)}))
        // Looked up directly, not through the cache, and hidden, since this screen has no edit
        // action.
        view.findViewById<View>(R.id.edit).visibility = View.GONE

        // Only SET_HOME gives the home text. Any other value, including null, falls through to the
        // work text.
        if (arguments!!.getSerializable("viewHomeWork") === NavigationScreen.SET_HOME) {
            findCachedView<TextView>(ViewIds.location_name)!!.text = "Search home address"
        } else {
            findCachedView<TextView>(ViewIds.location_name)!!.text = "Search work address"
        }
    }

    fun onClick(view: View) {
        // Dispatches on view id; clicks from any other id are ignored.
        when (view.id) {
            R.id.back -> listener?.onBack()
            R.id.location_name -> listener?.onLocationNameClick()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requiring the interface here means only activities that implement it can host this
        // fragment.
        if (context is EditLocationListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement InteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    /**
     * Created lazily by findCachedView. It maps an id to a view and may hold null for ids that
     * were not found.
     */
    private var cachedViews: HashMap<Int, View?>? = null
    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }

    // Looks up views by id once and caches them; null while the fragment has no view
    fun <T : View?> findCachedView(id: Int): T? {
        if (cachedViews == null) {
            cachedViews = HashMap()
        }
        var view: View? = cachedViews!![id]
        // A stored null also lands here, so a missing id is looked up again on every call instead
        // of being cached as absent.
        if (view == null) {
            val viewRoot = this.view
                    ?: return null
            view = viewRoot.findViewById<View>(id)
            cachedViews!![id] = view
        }
        // Unchecked cast: no type check is made here, so the caller's T must match the real view
        // type.
        return view as T?
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy. Without clearing, a recreated view would
        // be served stale views.
        clearCachedViews()
    }

}
