/*
 * Shows the user's cards in a vertical carousel, with a larger "selected card" panel above it,
 * both fed by a HomepageViewModel shared with the activity. onViewCreated wires the views first
 * and then subscribes to the view model, so the adapter exists before any list arrives. A long
 * press on a carousel item sets the view model's animationFlag and selects that card. The
 * selectedCardData emission that follows either animates two overlay images swapping places or
 * fills the panel directly. Toolbar buttons and a tap on the panel pass navigation actions to the
 * injected CustomNavigator.
 */
package pl.evtario.mkarta.ui.homepage

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.CenterScrollListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import pl.evtario.mkarta.R
import pl.evtario.mkarta.navigation.CardDetailsAction
import pl.evtario.mkarta.navigation.CustomNavigator
import pl.evtario.mkarta.navigation.QrAction
import pl.evtario.mkarta.navigation.TransactionsAction
import pl.evtario.mkarta.ui.base.BaseFragment
import pl.calnovan.CustomCarouselZoomPostLayoutListener
import pl.calnovan.observeNonNull
import pl.calnovan.showErrorDialog

/**
 * Registers itself as the long-press callback that CardsAdapter receives, so carousel presses come
 * back to onLongPressed.
 */
class HomepageFragment : BaseFragment(R.layout.fragment_homepage),
    CardViewHolder.LongPressListener {

    override val screenNameResId: Int = R.string.screen_name_homepage

    /**
     * Koin's sharedViewModel takes the instance from the activity's store, so the selection and
     * animationFlag outlive this fragment's view and are seen by any other fragment of the same
     * activity.
     */
    private val viewModel by sharedViewModel<HomepageViewModel>()
    private val customNavigator by inject<CustomNavigator>()

    /**
     * Nullable because it is only created in handleViews; the screenItems observer calls it with
     * ?. so a list arriving without an adapter is dropped.
     */
    private var cardsAdapter: CardsAdapter? = null

    /**
     * handleViews must run before bindViewModel, because the observers write into cardsAdapter and
     * into views configured here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        handleViews()
        bindViewModel()
    }

    private fun handleViews() {

        val carouselLayoutManager = CarouselLayoutManager(CarouselLayoutManager.VERTICAL, true)
        // At most three cards are laid out at once in the carousel.
        carouselLayoutManager.setMaxVisibleItems(3)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = carouselLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(false)
        // The library's CenterScrollListener settles the nearest item into the centre once a
        // scroll stops.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(CenterScrollListener())
        carouselLayoutManager.setPostLayoutListener(CustomCarouselZoomPostLayoutListener())

        // Passing this as the LongPressListener is what routes presses to onLongPressed.
        cardsAdapter = CardsAdapter(requireContext(), this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = cardsAdapter

        // The toolbar buttons live in the activity layout, so they are found through activity, and
        // a missing view skips the listener silently. Navigation happens only while the view model
        // reports a selected card, so a tap does nothing before the first selection.
        activity?.findViewById<ImageView>(R.id.more_toolbar)?.setOnClickListener {
            if (viewModel.isAnyCardSelected()) {
                customNavigator.execute(CardDetailsAction())
            }
        }

        activity?.findViewById<ImageView>(R.id.history_toolbar)?.setOnClickListener {
            if (viewModel.isAnyCardSelected()) {
                customNavigator.execute(TransactionsAction())
            }
        }

        // Unlike the toolbar buttons, tapping the panel opens the QR screen without checking for a
        // selection.
        requireView().findViewById<View>(R.id.selectedCard).setOnClickListener {
            customNavigator.execute(QrAction())
        }

        requireView().findViewById<TextView>(R.id.selectedCardTitle).visibility = View.VISIBLE
    }

    private fun bindViewModel() {
        // Runs on every view creation, so the cards are requested again whenever the fragment's
        // view is rebuilt, for example on return from the back stack.
        viewModel.fetchCards()

        // All observers are bound to viewLifecycleOwner, so callbacks stop once the view is
        // destroyed and the requireView calls inside them do not hit a dead view.
        viewModel.errorEvent.observeNonNull(viewLifecycleOwner, ::showErrorDialog)

        viewModel.screenItems.observeNonNull(viewLifecycleOwner) { screenItems ->
            cardsAdapter?.setData(screenItems)
        }

        // LiveData redelivers its last value to a new observer. When the view is rebuilt, the
        // current animationFlag therefore decides again whether the stored card is animated or
        // drawn directly.
        viewModel.selectedCardData.observe(viewLifecycleOwner, { card ->
            if (viewModel.animationFlag) {
                animateSelectedCard(card)
            } else {
                setSelectedCard(card)
            }
        })
    }

    /**
     * Draws the panel without animation. A null cardNumber hides the panel and shows cardNotValid
     * instead. Both branches hide animationImageTo, which clears any overlay left behind.
     */
    private fun setSelectedCard(cardScreenItem: CardScreenItem) {
        if (cardScreenItem.data.card.cardNumber == null) {
            requireView().findViewById<ImageView>(R.id.animationImageTo).visibility = View.GONE
            requireView().findViewById<View>(R.id.selectedCard).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.cardNotValid).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(R.id.animationImageTo).visibility = View.GONE
            requireView().findViewById<View>(R.id.selectedCard).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.cardNotValid).visibility = View.GONE

            requireView().findViewById<View>(R.id.selectedCard)
                .findViewById<TextView>(R.id.cardNr).text =
                cardScreenItem.data.card.cardNumberFormatted
            requireView().findViewById<View>(R.id.selectedCard)
                .findViewById<ImageView>(R.id.image)
                .setImageResource(cardScreenItem.drawableResource)
            // Owners see the owner_card string in white; for other cards the citizen's name and
            // surname are shown in connectedCardTextColor.
            if (cardScreenItem.data.card.isOwner) {
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<TextView>(R.id.itsOwner).text =
                    getString(R.string.owner_card)
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<TextView>(R.id.itsOwner).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.white
                        )
                    )
            } else {
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<TextView>(R.id.itsOwner).text =
                    cardScreenItem.data.citizen.name + " " + cardScreenItem.data.citizen.surname
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<TextView>(R.id.itsOwner).setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.connectedCardTextColor
                        )
                    )
            }

            // A status equal to 2 shows the inactiveMask over the panel; any other status hides
            // it.
            if (cardScreenItem.data.card.status == 2) {
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<View>(R.id.inactiveMask).visibility = View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.selectedCard)
                    .findViewById<View>(R.id.inactiveMask).visibility = View.GONE
            }
        }
    }

    private fun animateSelectedCard(cardScreenItem: CardScreenItem) {
        // getLocationOnScreen fills [x, y]. Only index 1 is used, because the overlays are centred
        // horizontally by gravity and only their vertical position is computed.
        val viewFrom = IntArray(2)
        val viewTo = IntArray(2)
        val parentCoords = IntArray(2)

        // Gdy obecnie zaznaczona jest jakaś karta
        if (viewModel.isAnyCardSelected() && !viewModel.screenItems.value.isNullOrEmpty()) {

            // The panel's current image is the source, and its drawable is copied onto the
            // outgoing overlay.
            val imageFrom: ImageView? = requireView().findViewById<View>(R.id.selectedCard)
                ?.findViewById(R.id.image)
            imageFrom?.getLocationOnScreen(viewFrom)

            // Child 0 of the RecyclerView's attached children is taken as the destination. With no
            // children, imageTo is null, viewTo stays [0, 0] and the overlay sizes fall back to 0.
            val frontItemView = requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0)
            val imageTo: ImageView? = frontItemView?.findViewById(R.id.image)
            imageTo?.getLocationOnScreen(viewTo)

            val parentV = requireView().findViewById<FrameLayout>(R.id.parent)
            parentV?.getLocationOnScreen(parentCoords)

            requireView().findViewById<ImageView>(R.id.animationImageFrom).setImageDrawable(imageFrom?.drawable)
            // -(parentY - fromY) equals fromY - parentY, which places the overlay at the source's
            // offset inside the parent. For example, parent y=200 and source y=350 give
            // translationY 150.
            requireView().findViewById<ImageView>(R.id.animationImageFrom).translationY =
                -(parentCoords[1] - viewFrom[1]).toFloat()

            requireView().findViewById<ImageView>(R.id.animationImageFrom).visibility = View.VISIBLE
            // The overlay takes the source's measured size, so it starts exactly over the panel
            // image.
            requireView().findViewById<ImageView>(R.id.animationImageFrom).layoutParams = FrameLayout.LayoutParams(
                imageFrom?.measuredWidth ?: 0,
                imageFrom?.measuredHeight ?: 0,
                Gravity.CENTER_HORIZONTAL
            )

            // INVISIBLE keeps the panel's layout space while the overlays move, so the views
            // around it do not shift during the animation.
            requireView().findViewById<View>(R.id.selectedCard).visibility = View.INVISIBLE

            // The incoming overlay shows the newly selected card's drawable at the carousel item's
            // position and size.
            requireView().findViewById<ImageView>(R.id.animationImageTo).setImageResource(cardScreenItem.drawableResource)
            requireView().findViewById<ImageView>(R.id.animationImageTo).layoutParams = FrameLayout.LayoutParams(
                imageTo?.measuredWidth ?: 0,
                imageTo?.measuredHeight ?: 0,
                Gravity.CENTER_HORIZONTAL
            )
            requireView().findViewById<ImageView>(R.id.animationImageTo).translationY =
                -(parentCoords[1] - viewTo[1]).toFloat()
            requireView().findViewById<ImageView>(R.id.animationImageTo).visibility = View.VISIBLE

            // Scales are reset because a previous run leaves the overlays scaled. Each
            // ObjectAnimator below has a single target value and starts from the property's
            // current value.
            requireView().findViewById<ImageView>(R.id.animationImageFrom).scaleX = 1.0f
            requireView().findViewById<ImageView>(R.id.animationImageFrom).scaleY = 1.0f
            requireView().findViewById<ImageView>(R.id.animationImageTo).scaleX = 1.0f
            requireView().findViewById<ImageView>(R.id.animationImageTo).scaleY = 1.0f

            val animatorSet = AnimatorSet()
            animatorSet.apply {
                // Both moves run together for 400 ms and speed up towards the end.
                duration = 400
                interpolator = AccelerateInterpolator()
                val listener = object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // The fragment's view can be destroyed while the animation runs; returning
                        // here keeps requireView from throwing.
                        if (view == null) return

                        // Once the overlays are gone, the panel is filled with the same fields as
                        // setSelectedCard but without its null-cardNumber check, so cardNotValid
                        // is always hidden here.
                        requireView().findViewById<ImageView>(R.id.animationImageFrom).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.animationImageTo).visibility = View.GONE

                        requireView().findViewById<View>(R.id.selectedCard).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.cardNotValid).visibility = View.GONE

                        if (cardScreenItem.data.card.isOwner) {
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<TextView>(R.id.itsOwner).text =
                                getString(R.string.owner_card)
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<TextView>(R.id.itsOwner).setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.white
                                    )
                                )
                        } else {
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<TextView>(R.id.itsOwner).text =
                                cardScreenItem.data.citizen.name + " " + cardScreenItem.data.citizen.surname
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<TextView>(R.id.itsOwner).setTextColor(
                                    ContextCompat.getColor(
                                        requireContext(),
                                        R.color.connectedCardTextColor
                                    )
                                )
                        }
                        requireView().findViewById<View>(R.id.selectedCard)
                            .findViewById<TextView>(R.id.cardNr).text =
                            cardScreenItem.data.card.cardNumberFormatted
                        requireView().findViewById<View>(R.id.selectedCard)
                            .findViewById<ImageView>(R.id.image)
                            .setImageResource(cardScreenItem.drawableResource)
                        if (cardScreenItem.data.card.status == 2) {
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<View>(R.id.inactiveMask).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.selectedCard)
                                .findViewById<View>(R.id.inactiveMask).visibility =
                                View.GONE
                        }
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationStart(animator: Animator) {

                    }
                }
                addListener(listener)
                // The two overlays swap places: the outgoing image moves to the carousel item's y
                // and scales to its size, while the incoming image moves to the panel's y and
                // scales to the panel's size. For example, a panel width of 600 and an item width
                // of 300 scale them to 0.5 and 2.0. A missing view falls back to 1 in the
                // denominator and 0 in the numerator, giving scale 0.
                playTogether(
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageFrom), "translationY",
                        -(parentCoords[1] - viewTo[1]).toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageFrom), "scaleX",
                        (imageTo?.measuredWidth ?:0) / (imageFrom?.measuredWidth ?: 1).toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageFrom), "scaleY",
                        (imageTo?.measuredHeight ?: 0) / (imageFrom?.measuredHeight ?: 1).toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageTo), "translationY",
                        -(parentCoords[1] - viewFrom[1]).toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageTo), "scaleX",
                        (imageFrom?.measuredWidth ?: 0) / (imageTo?.measuredWidth ?: 1).toFloat()
                    ),
                    ObjectAnimator.ofFloat(
                        requireView().findViewById<ImageView>(R.id.animationImageTo), "scaleY",
                        (imageFrom?.measuredHeight ?: 0) / (imageTo?.measuredHeight ?: 1).toFloat()
                    )
                )
                // The panel is filled only in onAnimationEnd, so it stays invisible for the full
                // 400 ms.
                start()
            }
        } else {
            // Nothing to animate from or to, e.g. the picked card has no number.
            setSelectedCard(cardScreenItem)
        }
    }

    /**
     * Null items are ignored. The flag is set before selectCard, so it is already true when the
     * resulting selectedCardData change reaches the observer in bindViewModel.
     */
    override fun onLongPressed(cardScreenItem: CardScreenItem?) {
        cardScreenItem?.let {
            viewModel.animationFlag = true
            viewModel.selectCard(it)
        }
    }
}
