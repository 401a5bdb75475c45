/*
 * Stores whether this is the first login as a boolean in private SharedPreferences. The context
 * and preferences live in the companion, so every instance shares the ones set by the latest
 * context-taking constructor. The no-argument constructor sets nothing, so its getter and setter
 * work only after such a constructor has run.
 */
package kia.india.kiauvolite.utils

import android.content.Context
import android.content.SharedPreferences

class SessionManager
{
    private var preferencesName="iBlue"
    private var firstLoginKey="iBlue_isFirstLogin"

    companion object {
        lateinit var context:Context
        lateinit var preferences:SharedPreferences

        fun getInstance(cont:Context):SessionManager
        {
            return SessionManager(cont)
        }

    }
    constructor()
    {

    }
    constructor (cont:Context)
    {
        context = cont
        preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
    }
    // Returns true while the key has never been written, so a fresh install counts as a first
    // login.
    fun getIsFirstLogin():Boolean = preferences.getBoolean(firstLoginKey, true)

    // apply saves in the background and reports no failure, but getIsFirstLogin sees the new value
    // at once.
    fun setIsFirstLogin(firstLogin:Boolean) = preferences.edit().putBoolean(firstLoginKey, firstLogin).apply()


}
