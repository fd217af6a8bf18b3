/*
 * Shows a base plate dialog whose content is built from the view model's state flow. onCreateView
 * starts collecting states on a main-thread scope and then requests the plate for the group.
 * render turns a success into a title and buttons, and turns an error into the error callback and
 * a dismissal. The handled flag links the ways out: a click or an error sets it before dismissing,
 * so onDismiss reports a user dismissal only when nothing else closed the plate.
 */
package com.callalin.platform.ui.plate.view

import android.app.Activity
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.NUIBasePlateLogger
import com.callalin.platform.ui.plate.NUIBasePlateUiState
import com.callalin.platform.ui.plate.NUIBasePlateViewModel
import com.callalin.platform.ui.plate.model.NUIRecipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * A base plate: its title and one button per recipe that the recipe filter lets through. A click hands the
 * recipe on (the click listener logs it) and closes the plate; closing it otherwise is the user's dismissal. A plate that fails
 * to load reports the error and closes.
 */
class NUIBasePlateDialog : DialogFragment() {
    private var group = 0
    private val viewModel = NUIBasePlateViewModel(NXPBasePlate())
    /**
     * Main.immediate runs render on the main thread, directly when already there; SupervisorJob
     * stops one failed child from cancelling the scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    private var logger: NUIBasePlateLogger? = null
    private var onUserDismiss: () -> Unit = {}
    private var onError: (NUIError) -> Unit = {}
    private var onClick: (NUIRecipe) -> Unit = {}
    /**
     * Set by a click, an error, or onDismiss itself, so onUserDismiss runs only when neither a
     * click nor an error closed the plate.
     */
    private var handled = false
    private lateinit var content: LinearLayout

    companion object {
        fun newInstance(activity: Activity, group: Int) = NUIBasePlateDialog().apply { this.group = group }
    }

    internal fun setLogger(logger: NUIBasePlateLogger) {
        this.logger = logger
    }

    fun setRecipeFilter(filter: suspend (NUIRecipe) -> Boolean) {
        viewModel.recipeFilter = filter
    }

    fun setOnUserDismissListener(listener: () -> Unit) {
        onUserDismiss = listener
    }

    fun setOnErrorListener(listener: (NUIError) -> Unit) {
        onError = listener
    }

    fun setOnClickListener(listener: (NUIRecipe) -> Unit) {
        onClick = listener
    }

    fun showDialog(activity: Activity, tag: String) {
        show(activity.fragmentManager, tag)
    }

    /** The recipes shown, in order. */
    val recipes: List<NUIRecipe>
        get() = (viewModel.basePlateUiState.value as? NUIBasePlateUiState.Success)?.plate?.recipes.orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        content = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // Collection starts before loadPlate, so the states the load produces reach render.
        scope.launch { viewModel.basePlateUiState.collect(::render) }
        viewModel.loadPlate(group)
        return content
    }

    private fun render(state: NUIBasePlateUiState) {
        when (state) {
            is NUIBasePlateUiState.Loading -> Unit
            is NUIBasePlateUiState.Error -> {
                // handled is set before dismissing, so onDismiss does not also report a user
                // dismissal.
                handled = true
                onError(state.error)
                dismissAllowingStateLoss()
            }
            is NUIBasePlateUiState.Success -> {
                // The logger gets the group and plate before the buttons are built, and onDisplay
                // after them.
                logger?.init(group, state.plate)
                // Views are cleared first, so a later Success replaces the title and buttons
                // instead of adding to them.
                content.removeAllViews()
                content.addView(TextView(activity).apply { text = state.plate.title })
                state.plate.recipes.forEach { recipe ->
                    content.addView(Button(activity).apply {
                        text = recipe.title
                        setOnClickListener { click(recipe) }
                    })
                }
                logger?.onDisplay()
            }
        }
    }

    private fun click(recipe: NUIRecipe) {
        handled = true
        onClick(recipe)
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cancelling the scope stops the collection, so no later state renders into a dismissed
        // dialog.
        scope.cancel()
        viewModel.clear()
        if (!handled) {
            handled = true
            logger?.onDismiss()
            onUserDismiss()
        }
    }
}
