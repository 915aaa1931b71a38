package com.sylelin.OoO0o0ooOo00000o00OOO;

/**
 * A data record as MRDataSetBase accepts it; DataRecordBase implements it.
 */
public interface Oo0OOoOo00ooooO00oo0O {
}
