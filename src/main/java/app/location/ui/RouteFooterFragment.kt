/*
 * Shows a route-preview footer with a ViewPager of alternative routes, a dot indicator, a list of
 * the selected route's maneuvers, a start card and a transport-mode button. setup fills the pager
 * and the list, then selects route 0. Each later page change goes through onPageSelected, which
 * swaps the maneuver list and tells the host Listener. updateFooterVisibility re-anchors the start
 * card and hides or shows the indicator and the mode button. View lookups go through requireView,
 * so these methods need the view to exist.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.journey.ui.RouteFragmentAdapter
import app.journey.ui.RouteStepAdapter
import app.ui.ViewIds
import com.calvinix.lechalapp.R
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteOptions
import com.matthewtamlin.sliding_intro_screen_library.DotIndicator
import calvinix.lechal.pod.location_data_models.Place

class RouteFooterFragment : Fragment(), ViewPager.OnPageChangeListener {

	/**
	 * Set in onAttach and cleared in onDetach; the callbacks use !! on it, so they throw if they
	 * fire while detached.
	 */
	var listener: Listener? = null

	/**
	 * Filled only by setup; onPageSelected reads mRoutes, mTransportMode and mDest, so it throws
	 * if it runs before setup.
	 */
	lateinit var mSrc: Place
	lateinit var mDest: Place
	var viaPlace: Place? = null

	lateinit var mTransportMode: RouteOptions.TransportMode
	lateinit var mRoutes: List<Route>

	override fun onAttach(context: Context) {
		super.onAttach(context)
		// Attaching to a host that does not implement Listener throws, so while attached the
		// listener is always set.
		listener = if (context is Listener) {
			context
		} else {
			throw RuntimeException(context.toString() + " must implement " + Listener::class.java.name)
		}
	}

	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_route_footer, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		findViewById<CardView>(ViewIds.start).setOnClickListener(::onClick)
		findViewById<ImageView>(ViewIds.fam).setOnClickListener(::onClick)
		// Queues a second layout of the start card after the current pass; the lookup through
		// getView does nothing if the view is gone by then.
		findViewById<CardView>(ViewIds.start).post { getView()?.findViewById<CardView>(ViewIds.start)?.requestLayout() }
		listener?.onNavigationActive(this)
	}

	/**
	 * Also set as the step adapter's click listener, so clicks on views with any other id fall
	 * through and do nothing.
	 */
	fun onClick(view: View) {
		when (view.id) {
			R.id.start -> listener!!.onStartClicked()
			R.id.fam -> listener!!.onFabClicked()
		}
	}

	/**
	 * routes must not be empty, because this ends with onPageSelected(0), which reads mRoutes[0].
	 */
	fun setup(src: Place, dest: Place, viaPlace: Place?, routes: List<Route>, mode: RouteOptions.TransportMode) {
		this.mRoutes = routes
		this.mTransportMode = mode
		this.mSrc = src
		this.mDest = dest
		this.viaPlace = viaPlace

		// Starts with an empty list; onPageSelected supplies the maneuvers.
		val recyclerAdapter = RouteStepAdapter(context, ArrayList(), src, dest)
			.apply{ clickListener = View.OnClickListener(::onClick) }
		findViewById<RecyclerView>(ViewIds.recyclerView).apply {
			layoutManager = LinearLayoutManager(this@RouteFooterFragment.context)
			itemAnimator = DefaultItemAnimator()
			adapter = recyclerAdapter
		}

		val fragmentAdapter = RouteFragmentAdapter(childFragmentManager, routes, mode)

		findViewById<ViewPager>(ViewIds.viewPager).let { pager ->
			pager.addOnPageChangeListener(this)
			pager.adapter = fragmentAdapter
		}

		findViewById<DotIndicator>(ViewIds.dots).apply {
			setSelectedItem(0, false)
			setNumberOfItems(routes.size)
		}

		findViewById<ImageView>(ViewIds.fam).apply {
			// Only CAR and PEDESTRIAN have icons; other modes keep the current image.
			when (mode) {
				RouteOptions.TransportMode.CAR -> R.drawable.ic_driving_icon
				RouteOptions.TransportMode.PEDESTRIAN -> R.drawable.ic_walk_icon

				else -> null
			}?.let{ setImageResource(it) }
		}

		onPageSelected(0)
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

	}

	/**
	 * Marks the dot and loads the route's maneuvers, the destination and the via-place name (empty
	 * without a via place) into the list, then reports the position to the host; position must be
	 * within mRoutes.
	 */
	override fun onPageSelected(position: Int) {
		findViewById<DotIndicator>(ViewIds.dots).setSelectedItem(position, true)
		findViewById<RecyclerView>(ViewIds.recyclerView).let { recyclerView ->
			(recyclerView.adapter as RouteStepAdapter).let { adapter ->
				adapter.maneuvers.let { maneuvers ->
					maneuvers.clear()
					adapter.maneuvers = mRoutes[position].maneuvers
				}
				adapter.previousMode = this.mTransportMode
				adapter.place = mDest
				adapter.stopoverLabel = viaPlace?.name ?: ""
				adapter.notifyDataSetChanged()
			}
		}
		listener!!.onRouteSelected(position)
	}

	override fun onPageScrollStateChanged(state: Int) {

	}

	fun updateFooterVisibility(progress: Int) {
		val layoutParams = (findViewById<CardView>(ViewIds.start).layoutParams as CoordinatorLayout.LayoutParams)

		// Only progress 4 anchors the start card to the header. There the dots and mode button
		// hide while navigation is running or paused and show when idle, and they stay as they are
		// if the state is null. Any other value hides both and anchors the card to the step list.
		if (progress == 4) {
			val state = NavigationManager.getInstance().getRunningState()

			if (state != null) {
				when (state) {
					NavigationManager.NavigationState.RUNNING, NavigationManager.NavigationState.PAUSED -> {
						findViewById<RelativeLayout>(ViewIds.dots).visibility = View.GONE
						findViewById<ImageView>(ViewIds.fam).visibility = View.GONE
					}
					NavigationManager.NavigationState.IDLE -> {
						findViewById<RelativeLayout>(ViewIds.dots).visibility = View.VISIBLE
						findViewById<ImageView>(ViewIds.fam).visibility = View.VISIBLE
					}
				}
			}

			layoutParams.anchorId = R.id.header
			// Assigning layoutParams back makes the view lay out again with the new anchor.
			findViewById<CardView>(ViewIds.start).layoutParams = layoutParams
		}
		else {
			findViewById<DotIndicator>(ViewIds.dots).visibility = View.GONE
			findViewById<ImageView>(ViewIds.fam).visibility = View.GONE
			layoutParams.anchorId = R.id.recyclerView
			findViewById<CardView>(ViewIds.start).layoutParams = layoutParams
		}
	}

	// Looks up a view inside this fragment's layout; fails when the view is not created
	private fun <T : View> findViewById(id: Int): T = requireView().findViewById(id)

	interface Listener {
		fun onRouteSelected(position: Int)
		fun onNavigationActive(fragment: Fragment)
		fun onStartClicked()
		fun onFabClicked()
	}
}
