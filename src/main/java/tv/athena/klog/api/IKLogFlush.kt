package tv.athena.klog.api

/**
 * Type of the flush listener a log record can carry.
 */
interface IKLogFlush
