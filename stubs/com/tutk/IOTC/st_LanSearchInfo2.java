/* Stand-in for the TUTK P2P SDK's Java class of this name (the SDK can't be had here): only the members this app calls. */
package com.tutk.IOTC;

public class st_LanSearchInfo2 {
}
