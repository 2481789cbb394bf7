package tv.athena.klog.api

/**
 * Marks a listener attached to a log record to be told when the record is flushed.
 */
interface IKLogFlush
