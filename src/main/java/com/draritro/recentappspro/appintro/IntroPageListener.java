/*
 * Declares a package-private listener type that adds nothing to ViewPager's page-change callbacks.
 */
package com.draritro.recentappspro.appintro;

import android.support.v4.view.ViewPager;

interface IntroPageListener extends ViewPager.OnPageChangeListener {

}
