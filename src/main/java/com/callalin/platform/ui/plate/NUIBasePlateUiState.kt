/*
 * The states a plate screen moves through: loading, a loaded plate, or an error to report.
 */
package com.callalin.platform.ui.plate

import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.plate.model.NUIPlate

sealed class NUIBasePlateUiState {
    object Loading : NUIBasePlateUiState()

    data class Success(val plate: NUIPlate) : NUIBasePlateUiState()

    data class Error(val error: NUIError) : NUIBasePlateUiState()
}
