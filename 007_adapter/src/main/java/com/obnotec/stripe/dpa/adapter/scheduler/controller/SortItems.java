/*
 * Orders tenant schedules by their inherited creation date, earliest first.
 */
package com.obnotec.stripe.dpa.adapter.scheduler.controller;

import java.util.Comparator;

class SortItems implements Comparator<TenantSchedule> {
	
    @Override
    public int compare(TenantSchedule first, TenantSchedule second) {
        return first.getCreationDate().compareTo(second.getCreationDate());
    }
}
