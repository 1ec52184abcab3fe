package com.renlara.mo;

/**
 * The switch of a TS-90 chassis.
 */
public interface Ts90SwitchNode extends TsSwitchNode {
}
