package sg.com.m1.m1eload.pro.main.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * Reply of the OTP check and the terms acceptance: only meta.
 */
public class CodeModel extends BaseModle {
}
