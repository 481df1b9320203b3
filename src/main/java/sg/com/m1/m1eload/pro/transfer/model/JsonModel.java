package sg.com.m1.m1eload.pro.transfer.model;

import sg.com.m1.m1eload.base.model.BaseModle;

/**
 * The plain error envelope: only meta is read.
 */
public class JsonModel extends BaseModle {
}
