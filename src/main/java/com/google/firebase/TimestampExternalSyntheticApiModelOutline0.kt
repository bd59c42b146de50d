/*
 * Static wrappers that Java callers reach through this object, each forwarding its arguments
 * straight to an Android framework or Material component call. No state is kept between calls, and
 * two methods do nothing.
 */
package com.google.firebase

import android.content.res.loader.ResourcesLoader
import android.view.ViewStructure
import android.view.autofill.AutofillId
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.textfield.TextInputLayout

object TimestampExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun noOpAutofill() {
        // Intentionally empty.
    }

    @JvmStatic
    fun newResourcesLoader(): ResourcesLoader {
        // Each call returns a new loader with no resource providers; the class exists only on API
        // 30 and later.
        return ResourcesLoader()
    }

    @JvmStatic
    fun noOpPreload() {
        // Intentionally empty.
    }

    @JvmStatic
    fun getTextInputAutofillId(textInputLayout: TextInputLayout): AutofillId? {
        return textInputLayout.autofillId
    }

    @JvmStatic
    fun provideAutofillStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillStructure(viewStructure, flags)
    }

    @JvmStatic
    fun provideAutofillVirtualStructure(textInputLayout: TextInputLayout, viewStructure: ViewStructure, flags: Int) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, flags)
    }

    @JvmStatic
    fun setAppBarKeyboardCluster(appBarLayout: AppBarLayout, isCluster: Boolean) {
        // Passing true marks the app bar as a keyboard navigation cluster, so focus can move to it
        // as one group.
        appBarLayout.setKeyboardNavigationCluster(isCluster)
    }
}
