/*
 * Single-method callback, usable as a lambda, receiving a possibly null Intent.
 */
package cn.valririo.www.mo.kds

import android.content.Intent

fun interface AffirmCallback {
    fun onAffirmed(data: Intent?)
}
