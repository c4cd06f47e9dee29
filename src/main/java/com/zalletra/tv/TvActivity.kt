/*
 * Plain stand-in for the TV remote screen: the hotel's TV system (its Nonius TV backend) is not
 * rebuilt here, so the screen only shows which TV backend the guest's remote would talk to.
 */
package com.zalletra.tv

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zalletra.app.TvConfig
import com.zalletra.app.t
import org.koin.standalone.StandAloneContext

class TvActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = StandAloneContext.getKoin().propertyResolver.getValue<TvConfig>("TvServer")
        setContentView(TextView(this).apply {
            text = if (config is TvConfig.Enabled) "${t("TV")}\n${config.backendNonius}" else t("TV")
        })
    }
}
