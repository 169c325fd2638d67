/*
 * Smart-home fragment class that adds no members to its base.
 */
package com.velleza.smarthome.cylife.ui.fragments;

public class MusicControlFragment extends BaseSmartHomeFragment {

}
