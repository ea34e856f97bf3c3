/*
 * Gathers the filled Material icons the forms use under short names and draws them through Symbol.
 * Symbol is a thin wrapper over Icon that tints with the current content colour unless a tint is
 * given.
 */
package systems.ellavel.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons that the forms draw with [Symbol]. */
object MaterialSymbols {
    val Add = Icons.Filled.Add
    val Delete = Icons.Filled.Delete
}

/**
 * Arguments reach Icon in its own order: icon, description, modifier, tint. A null description
 * leaves the icon without an accessibility label.
 */
@Composable
fun Symbol(
    icon: ImageVector,
    contentDescription: String? = null,
    tint: Color = LocalContentColor.current,
    modifier: Modifier = Modifier,
) = Icon(icon, contentDescription, modifier, tint)
