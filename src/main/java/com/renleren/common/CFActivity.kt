/*
 * Open AppCompatActivity subclass that adds nothing, for other activities to extend.
 */
package com.renleren.common

import androidx.appcompat.app.AppCompatActivity

open class CFActivity : AppCompatActivity()
