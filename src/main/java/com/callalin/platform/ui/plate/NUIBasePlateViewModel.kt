/*
 * Loads the base plate for a group and exposes its state as a StateFlow that starts as Loading.
 * loadPlate launches a coroutine that asks the repository for the plate. It maps each recipe to
 * NUIRecipe, optionally filters the list through recipeFilter, and publishes Success or Error. A
 * repeated load does not reset the state to Loading, so the last result stays until the new one
 * arrives. clear cancels running loads.
 */
package com.callalin.platform.ui.plate

import com.callalin.core_ktx.core.networking.NXPError
import com.callalin.core_ktx.operate.plate.NXPBasePlate
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate
import com.callalin.platform.ui.plate.model.NUIRecipe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class NUIBasePlateViewModel(
    private val repository: NXPBasePlate,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope. Main.immediate starts
     * the work without a re-dispatch when the caller is already on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    private val _basePlateUiState = MutableStateFlow<NUIBasePlateUiState>(NUIBasePlateUiState.Loading)
    val basePlateUiState: StateFlow<NUIBasePlateUiState> = _basePlateUiState.asStateFlow()

    /**
     * Read when results arrive, not when loadPlate is called. The filter is invoked once per
     * recipe, in order, inside the coroutine. When it is null, every recipe is kept.
     */
    var recipeFilter: (suspend (NUIRecipe) -> Boolean)? = null

    fun loadPlate(group: Int) {
        scope.launch {
            repository.getPlate(group)
                .onSuccess { (title, nxRecipes) ->
                    val recipes = nxRecipes.map {
                        NUIRecipe.createWithMeta(
                            type = it.type,
                            title = it.title,
                            metaType = it.meta,
                        )
                    }.let { recipes ->
                        recipeFilter?.let {
                            recipes.filter { recipe -> it(recipe) }
                        } ?: recipes
                    }
                    _basePlateUiState.value = NUIBasePlateUiState.Success(
                        NUIPlate(title, recipes)
                    )
                }.onFailure { exception ->
                    _basePlateUiState.value = NUIBasePlateUiState.Error(
                        when (exception) {
                            is NXPError -> NUIError(
                                exception.errorCode,
                                exception.errorText.orEmpty(),
                                exception.errorDetail.orEmpty(),
                            )

                            else -> NUIError(0, exception.message.orEmpty())
                        }
                    )
                }
        }
    }

    fun clear() {
        // Only the children are cancelled, not the SupervisorJob, so later loadPlate calls still
        // run; the state keeps its last value.
        scope.coroutineContext.cancelChildren()
    }
}
