package kia.india.kiauvolite.fragments

/**
 * These are private to this file, so they don't clash with the same names elsewhere.
 */
private val ARG_PARAM1 = "param1"

private val ARG_PARAM2 = "param2"
