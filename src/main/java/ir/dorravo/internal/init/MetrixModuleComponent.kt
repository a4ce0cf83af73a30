package ir.dorravo.internal.init

/**
 * A module's component, registered in MetrixInternals at start.
 */
interface MetrixModuleComponent
