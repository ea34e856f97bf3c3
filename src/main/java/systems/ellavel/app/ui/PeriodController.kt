package systems.ellavel.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object PeriodController {
	// Вибраний період: пресет або custom
	var period by mutableStateOf("today")
		private set
	// Період для запитів до сервера
	var serverPeriod by mutableStateOf("today")
		private set
	// Якщо custom — межі в мс
	var customFromMs by mutableStateOf<Long?>(null)
		private set
	var customToMs by mutableStateOf<Long?>(null)
		private set

	/**
	 * A preset clears custom bounds, so customFromMs and customToMs are non-null only after
	 * setCustom.
	 */
	fun setPreset(p: String) {
		period = p
		serverPeriod = p
		customFromMs = null
		customToMs = null
	}

	/**
	 * serverPeriod is left at the last preset, so server requests keep that preset while custom
	 * bounds apply.
	 */
	fun setCustom(fromMs: Long, toMs: Long) {
		period = "custom"
		customFromMs = fromMs
		customToMs = toMs
	}
}
