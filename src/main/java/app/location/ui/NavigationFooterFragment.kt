/*
 * Drives the footer shown during turn-by-turn guidance: a list of route maneuvers, a
 * transport-mode icon, ETA text and pause/stop buttons. onAttach requires the host to implement
 * NavigationFooterListener, and onViewCreated wires the buttons and then tells the host through
 * onNavigationActive. The host can then call showRoute, updateEta and onSheetStateChanged, all of
 * which read the inflated view. Button clicks and adapter item clicks go through onClick, which
 * either toggles the NavigationManager singleton between paused and running or forwards the
 * request to the listener.
 */
package app.location.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.format.AppUtils
import app.journey.ui.RouteStepAdapter
import app.ui.ViewIds
import com.calvinix.lechalapp.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.here.android.mpa.guidance.NavigationManager
import com.here.android.mpa.routing.Route
import com.here.android.mpa.routing.RouteOptions
import calvinix.lechal.pod.location_data_models.Place
import java.util.Date

class NavigationFooterFragment : Fragment() {


	/**
	 * These lateinit fields are set only by showRoute; reading one before that throws
	 * UninitializedPropertyAccessException.
	 */
	lateinit var route: Route
	lateinit var transportMode: RouteOptions.TransportMode
	lateinit var source: Place
	lateinit var destination: Place
	var waypoint: Place? = null

	/**
	 * Set in onAttach and cleared in onDetach; onClick dereferences it with !!, so a click
	 * arriving after detach throws NullPointerException.
	 */
	var listener: NavigationFooterListener? = null

	/**
	 * requireView throws IllegalStateException if the view is not created yet, so call this only
	 * between onViewCreated and onDestroyView.
	 */
	fun showRoute(
		source: Place,
		destination: Place,
		waypoint: Place?,
		route: Route,
		transportMode: RouteOptions.TransportMode
	) {
		this.route = route
		this.transportMode = transportMode
		this.source = source
		this.destination = destination
		this.waypoint = waypoint

		val layoutManager = LinearLayoutManager(context)
		requireView().findViewById<RecyclerView>(ViewIds.recyclerView).layoutManager = layoutManager
		requireView().findViewById<RecyclerView>(ViewIds.recyclerView).itemAnimator = DefaultItemAnimator()

		// The adapter starts empty and is filled by the assignments below, which all recast the same
		// adapter instance; replacing it between these calls would lose that data.
		requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter =
			RouteStepAdapter(context, ArrayList(), source, destination).apply {
				// Item clicks inside the list reach the same onClick dispatcher as the footer
				// buttons, so the clicked view's id decides the action.
				clickListener = View.OnClickListener {
					onClick(
						it
					)
				}
			}

		(requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter as RouteStepAdapter).apply {
			maneuvers = route.maneuvers
			previousMode = transportMode
			notifyDataSetChanged()
		}
		(requireView().findViewById<RecyclerView>(ViewIds.recyclerView).adapter as RouteStepAdapter).place =
			destination
		(
			requireView()
				.findViewById<RecyclerView>(ViewIds.recyclerView)
				.adapter as RouteStepAdapter
		).stopoverLabel = waypoint?.name ?: ""
		// Only car and pedestrian have icons; any other mode leaves the image as it was before.
		when (transportMode) {
			RouteOptions.TransportMode.CAR -> {
				requireView().findViewById<ImageView>(ViewIds.mode)
					.setImageResource(R.drawable.toggle_car)
			}

			RouteOptions.TransportMode.PEDESTRIAN -> {
				requireView().findViewById<ImageView>(ViewIds.mode)
					.setImageResource(R.drawable.toggle_walk)
			}

			else -> {}
		}

		val nm = NavigationManager.getInstance()
		// The icon shows the action the button will take: while running it shows pause, while
		// paused it shows play. In any other state both the ETA and the icon are left unchanged.
		when (nm.runningState) {
			NavigationManager.NavigationState.RUNNING -> {
				updateEta()
				requireView().findViewById<ImageView>(ViewIds.pauseIV)
					.setImageResource(R.mipmap.icon_pause)
				requireView().findViewById<ImageView>(ViewIds.pauseIV).contentDescription =
					getString(R.string.pause_navigation_button)
			}

			NavigationManager.NavigationState.PAUSED -> {
				updateEta()
				requireView().findViewById<ImageView>(ViewIds.pauseIV)
					.setImageResource(R.mipmap.icon_play)
				requireView().findViewById<ImageView>(ViewIds.pauseIV).contentDescription =
					getString(R.string.resume_navigation_button)
			}

			else -> {}
		}
	}

	fun updateEta() {
		val nm = NavigationManager.getInstance()
		// Int.MAX_VALUE widened to Long marks that there is no next maneuver; the method returns
		// early and leaves the old ETA text showing.
		if (nm.nextManeuverDistance == Int.MAX_VALUE.toLong())
			return

		// This is the number of milliseconds from now until arrival. For example, an arrival
		// 90,500 ms ahead becomes 90 seconds after the integer division below. The value goes
		// negative if the ETA has already passed.
		val ets = nm.getEta(true, Route.TrafficPenaltyMode.OPTIMAL).time - Date(System.currentTimeMillis()).time
		val idc = AppUtils.formatDistanceAndTime(
			context,
			nm.destinationDistance.toDouble(), (ets / 1000).toInt()
		)
		requireView().findViewById<TextView>(ViewIds.eta).text = idc
		val txx = (ets / 1000)
		requireView().findViewById<TextView>(ViewIds.time_left).text =
			AppUtils.formatDurationShort(txx)
	}

	/**
	 * Only the collapsed state anchors the buttons to the header; every other sheet state anchors
	 * them to the list.
	 */
	fun onSheetStateChanged(newState: Int) {
		when (newState) {
			BottomSheetBehavior.STATE_COLLAPSED -> {
				setButtonGravity(R.id.header)
			}

			else -> {
				setButtonGravity(R.id.recyclerView)
			}
		}
	}

	// Anchors the stop and pause buttons to the view with the given id.
	private fun setButtonGravity(verticalGravity: Int) {

		// The params are assigned back to the view so the CoordinatorLayout applies the new
		// anchor. The cast throws ClassCastException if the card's parent is not a
		// CoordinatorLayout.
		var params = requireView().findViewById<CardView>(ViewIds.stop)
			.layoutParams as CoordinatorLayout.LayoutParams
		params.anchorId = verticalGravity

		requireView().findViewById<CardView>(ViewIds.stop).layoutParams = params

		params = requireView().findViewById<CardView>(ViewIds.pause)
			.layoutParams as CoordinatorLayout.LayoutParams
		params.anchorId = verticalGravity


		requireView().findViewById<CardView>(ViewIds.pause).layoutParams = params
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is NavigationFooterListener) {
			listener = context
		} else {
			// Attaching to a host that does not implement the listener fails right away instead of
			// at the first click.
			throw RuntimeException(context.toString() + " must implement " + NavigationFooterListener::class.java.name)
		}
	}

	fun onClick(view: View) {
		val id = view.id
		when (id) {
			R.id.pause -> {
				val nm = NavigationManager.getInstance()
				when (nm.runningState) {
					NavigationManager.NavigationState.RUNNING -> {
						nm.pause()
						requireView().findViewById<ImageView>(ViewIds.pauseIV)
							.setImageResource(R.mipmap.icon_play)
						requireView().findViewById<ImageView>(ViewIds.pauseIV).contentDescription =
							getString(R.string.resume_navigation_button)
					}

					NavigationManager.NavigationState.PAUSED -> {
						nm.resume()
						requireView().findViewById<ImageView>(ViewIds.pauseIV)
							.setImageResource(R.mipmap.icon_pause)
						requireView().findViewById<ImageView>(ViewIds.pauseIV).contentDescription =
							getString(R.string.pause_navigation_button)
					}

					else -> {}
				}
			}

			R.id.stop -> {
				listener!!.onStopRequested()
			}

			R.id.header -> {
				listener!!.onRouteClick()
			}

			R.id.wp_remove -> {
				listener!!.onWaypointRemoveRequested()
			}
		}
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_navigation_footer, container, false)
	}


	override fun onDetach() {
		super.onDetach()
		listener = null
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		requireView().findViewById<CardView>(ViewIds.pause).setOnClickListener(
			FunctionClickListener2(this::onClick)
		)
		requireView().findViewById<CardView>(ViewIds.stop).setOnClickListener(
			FunctionClickListener2(this::onClick)
		)

		requireView().findViewById<CardView>(ViewIds.header).setOnClickListener(
			FunctionClickListener2(this::onClick)
		)

		// Layout is requested again after the current frame. The view is looked up again because
		// the fragment's view may be destroyed before the posted block runs.
		requireView().findViewById<CardView>(ViewIds.pause).post {
			if (getView()?.findViewById<CardView>(ViewIds.pause) != null) {
				getView()?.findViewById<CardView>(ViewIds.pause)
					?.requestLayout()
				getView()?.findViewById<CardView>(ViewIds.stop)
					?.requestLayout()
			}
		}
		// The host is notified only once the buttons are wired, so it can call showRoute from this
		// callback.
		listener?.onNavigationActive(this)

	}


	override fun onDestroyView() {
		super.onDestroyView()
	}


	interface NavigationFooterListener {
		fun onStopRequested()
		fun onWaypointRemoveRequested()
		fun onRouteClick()
		fun onNavigationActive(instance: Fragment)
	}
}
