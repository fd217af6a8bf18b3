/*
 * A loaded base plate: its title and its recipe entries, in the order they are shown.
 */
package com.callalin.platform.ui.plate.model

data class NUIPlate(val title: String, val recipes: List<NUIRecipe>)
