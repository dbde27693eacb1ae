package ru.taltatia.nfc.pn01;

public final class R {
    private R() {}
}
