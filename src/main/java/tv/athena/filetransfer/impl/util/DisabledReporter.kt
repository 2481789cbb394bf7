package tv.athena.filetransfer.impl.util

/** Used when reporting is switched off: the interface's defaults, which drop every report. */
internal class DisabledReporter : HiidoRepoprt.ReportImpl
