package com.callalin.platform.ui.board

/**
 * What the game gives to show an event-builder placement: the project, the placement's slug, the
 * environment and the game's server region.
 */
interface INUIEventBuilderInfo {
    val projectId: String?
    val placementSlug: String?
    val isPreEnvironment: Boolean
    val serverRegion: String?
}
