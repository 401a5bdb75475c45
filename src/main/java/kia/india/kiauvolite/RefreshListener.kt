/*
 * Single-method callback the message handler calls so a screen reloads its data.
 */
package kia.india.kiauvolite

interface RefreshListener {
    fun refreshData()
}
