package com.sydevia.devset.doorlock.advanced;

import com.sydevia.devset.IDR.advanced.AdvancedRepository;

/**
 * The door lock's advanced settings read and write the same device configs as the doorbell's
 * (record and capture quality, storage, push interval, capture priority, Wi-Fi wake, low battery
 * push, PIR record length, local saving), so they go through the doorbell's repository.
 */
public class DoorlockAdvancedRepository extends AdvancedRepository {
}
