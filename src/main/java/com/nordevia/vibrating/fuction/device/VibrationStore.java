package com.nordevia.vibrating.fuction.device;

public class VibrationStore {
}
