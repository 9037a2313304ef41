package com.elvalio.itelmobiledialer.calllog;

/**
 * A row of the call-through page: the same views as a VoIP row.
 */
final class CallThroughItemHolder extends CallLogItemHolder
{
}
