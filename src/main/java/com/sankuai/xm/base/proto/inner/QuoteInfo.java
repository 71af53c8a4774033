/*
 * Quote record of the selected message, the quoted messages and a search text, all strings,
 * written and read in that order with no type tag.
 */
package com.sankuai.xm.base.proto.inner;

import com.sankuai.xm.base.proto.protobase.ProtoBase;

public class QuoteInfo extends ProtoBase {
    public String selectedMessage;
    public String quotedMessages;
    public String searchText;

    @Override
    public byte[] marshall() {
        writeString(selectedMessage);
        writeString(quotedMessages);
        writeString(searchText);
        return super.marshall();
    }

    @Override
    public String toString() {
        return "PQuoteInfo{" +
                "selectedMessage=" + selectedMessage +
                ", quotedMessages='" + quotedMessages +
                ", searchText='" + searchText +
                '}';
    }

    @Override
    public void unmarshall(byte[] data) {
        super.unmarshall(data);
        // All three are strings, so a change of order here would not fail but would shift values
        // between fields.
        selectedMessage = readString();
        quotedMessages = readString();
        searchText = readString();
    }
}
