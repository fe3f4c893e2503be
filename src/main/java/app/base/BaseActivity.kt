package app.base

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity()
