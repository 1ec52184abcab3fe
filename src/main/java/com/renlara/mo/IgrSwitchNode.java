package com.renlara.mo;

/**
 * The switch of an IGR gateway chassis.
 */
public interface IgrSwitchNode extends TsSwitchNode {
}
