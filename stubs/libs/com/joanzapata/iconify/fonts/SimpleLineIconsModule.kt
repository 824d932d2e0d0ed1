// Stand-in for iconify's Simple Line Icons module (android-iconify-simplelineicons, not served), a
// small working replacement: registers its font file, a copy of a font this machine has.
package com.joanzapata.iconify.fonts

import com.joanzapata.iconify.Icon
import com.joanzapata.iconify.IconFontDescriptor

class SimpleLineIconsModule : IconFontDescriptor {

    override fun ttfFileName() = "simplelineicons.ttf"

    override fun characters(): Array<Icon> = arrayOf()
}
