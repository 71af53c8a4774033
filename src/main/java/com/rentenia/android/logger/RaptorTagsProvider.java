package com.rentenia.android.logger;

/**
 * Supplies the tags attached to Raptor (CodeLog) reports; KLLoggerInit falls back to ContextTagsProvider.
 */
public interface RaptorTagsProvider {
}
