package com.evmebex.aa.kotlin

import androidx.car.app.AppManager
import androidx.car.app.Screen
import com.evmebex.aa.MapLoadObserver
import com.evmebex.aa.MotobitCarSessionJavaVersion
import com.evmebex.aa.screens.ScreenMapNavigation

/**
 * Sets up the map for the car's navigation surface: the observer receives the surface from the
 * host (and loads the map style on it) and the navigation screen is drawn over it.
 */
class KotlinWrapperMapbox {
    companion object {
        fun tryInitMapNavigation(session: MotobitCarSessionJavaVersion, observer: MapLoadObserver): Screen {
            val carContext = session.carContext
            observer.setCarContext(carContext)
            carContext.getCarService(AppManager::class.java).setSurfaceCallback(observer)
            return ScreenMapNavigation(carContext, session)
        }
    }
}
