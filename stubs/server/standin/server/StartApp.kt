// Start runner (not a test of the app): starts the stand-in server, points the app at it and runs the manifest's
// launcher activity under Robolectric until the splash flow opens the next screen, then that screen. It prints
// which activity and fragments show and writes a PNG of each screen under the build dir.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package standin.server

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import androidx.fragment.app.FragmentActivity
import com.velvenex.tribuna.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        StandInServer.pointAppAt(StandInServer.start())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash waits 1.5 s, fetches the towns from the server and animates: idle the main looper (its
        // clock included) while Retrofit's threads answer, until it starts the next activity.
        val intent = idleUntil(60) { shadowOf(splash.application).nextStartedActivity }
            ?: error("The splash flow started no activity within 60 s")
        show(splash, 1)
        @Suppress("UNCHECKED_CAST")
        val next = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        idleUntil(3) { null }
        show(next, 2)
    }

    private fun <T> idleUntil(seconds: Long, found: () -> T?): T? {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100))
            found()?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun show(activity: Activity, n: Int) {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.map { it.javaClass.simpleName }
        println("Screen $n: ${activity.javaClass.simpleName}, fragments: ${fragments.orEmpty()}")
        val root = activity.window.decorView.rootView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(System.getProperty("build.dir") ?: "target", "start-$n-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: ${file.absolutePath}")
    }
}
