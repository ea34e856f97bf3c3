/*
 * Defines the app's colour palette and wraps content in MaterialTheme. It supplies a dark or light
 * colour scheme, rounded shapes and the default Material3 type scale. EllavelTheme chooses the
 * scheme from darkTheme, which defaults to the system setting. The shapes and typography are the
 * same in both modes.
 */
package systems.ellavel.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

val EllavelBg = Color(0xFF0B0B11)
val EllavelCard = Color(0xFF15151E)
val EllavelElevated = Color(0xFF1E1E2A)
val EllavelPurple = Color(0xFF7B5BD6)
val EllavelCoral = Color(0xFFF76857)
val EllavelGreen = Color(0xFF22A565)
val EllavelWarn = Color(0xFFE8A13A)
val EllavelBlue = Color(0xFF3B82C4)
val EllavelText = Color(0xFFF4F4F7)
val EllavelTextDim = Color(0xFF898797)
/**
 * Alpha byte 0x14 (20 of 255) gives white at about 8% opacity, a faint border on dark surfaces.
 */
val EllavelBorder = Color(0x14FFFFFF)
val EllavelRed = Color(0xFFFF4D6D)

/**
 * Coral fills the primary, secondary and error roles, so all three share one hue, and green is the
 * tertiary accent.
 */
private val EllavelDarkColors = darkColorScheme(
    primary = EllavelCoral,
    onPrimary = Color.White,
    secondary = EllavelCoral,
    onSecondary = Color.White,
    tertiary = EllavelGreen,
    background = EllavelBg,
    onBackground = EllavelText,
    surface = EllavelCard,
    onSurface = EllavelText,
    surfaceVariant = EllavelElevated,
    onSurfaceVariant = EllavelTextDim,
    error = EllavelCoral,
    onError = Color.White,
    outline = EllavelBorder,
    outlineVariant = EllavelBorder,
)

/**
 * Keeps the dark scheme's accent roles and swaps only the backgrounds, text and outlines for light
 * values. The outlines use the same 0x14 alpha on black.
 */
private val EllavelLightColors = lightColorScheme(
    primary = EllavelCoral,
    onPrimary = Color.White,
    secondary = EllavelCoral,
    onSecondary = Color.White,
    tertiary = EllavelGreen,
    background = Color(0xFFF6F8FB),
    onBackground = Color(0xFF16161F),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF16161F),
    surfaceVariant = Color(0xFFF3F6FA),
    onSurfaceVariant = Color(0xFF6B6F76),
    error = EllavelCoral,
    onError = Color.White,
    outline = Color(0x14000000),
    outlineVariant = Color(0x14000000),
)

/**
 * Radii rise in steps from 10dp to 24dp, and medium equals Dimens.cardRadius at 16dp.
 */
private val EllavelShapes = Shapes(
    extraSmall = RoundedCornerShape(10.dp),
    small = RoundedCornerShape(12.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(24.dp),
)

// Material3 default type scale.
val EllavelTypography = Typography()

@Composable
fun EllavelTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit,
) {
    // Only the colour scheme depends on darkTheme.
    val colorScheme = if (darkTheme) EllavelDarkColors else EllavelLightColors

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = EllavelShapes,
        typography = EllavelTypography,
        content = content,
    )
}
