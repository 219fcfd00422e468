/*
 * Stand-in for the card reader SDK's Device type, which no registry here serves. The app only
 * holds devices in lists and fields; the reader itself is not rebuilt.
 */
package com.roam.roamreaderunifiedapi.data;

public class Device {
}
