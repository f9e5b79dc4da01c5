// Stand-in for the UC Gism SDK's GismEventBuilder: builds register and pay events.
package com.gism.sdk;

public class GismEventBuilder {
    private final String kind;
    private boolean success;
    private String registerType = "";
    private float payAmount;

    private GismEventBuilder(String kind) {
        this.kind = kind;
    }

    public static GismEventBuilder onRegisterEvent() {
        return new GismEventBuilder("register");
    }

    public static GismEventBuilder onPayEvent() {
        return new GismEventBuilder("pay");
    }

    public GismEventBuilder isRegisterSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public GismEventBuilder registerType(String registerType) {
        this.registerType = registerType;
        return this;
    }

    public GismEventBuilder isPaySuccess(boolean success) {
        this.success = success;
        return this;
    }

    public GismEventBuilder payAmount(float payAmount) {
        this.payAmount = payAmount;
        return this;
    }

    /** The event as GismSDK records it: "register:<success>:<type>" or "pay:<success>:<amount>". */
    public Event build() {
        String detail = "register".equals(kind) ? registerType : String.valueOf(payAmount);
        return new Event(kind + ":" + success + ":" + detail);
    }

    public static final class Event {
        private final String text;

        Event(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
