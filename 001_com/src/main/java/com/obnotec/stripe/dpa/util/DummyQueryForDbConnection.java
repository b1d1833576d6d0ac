/*
 * Runs a constant query through Spring's JdbcTemplate to check that a database connection works.
 * It returns 1 on success, and a failure reaches the caller as a Spring data access exception.
 */
package com.obnotec.stripe.dpa.util;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Component
public class DummyQueryForDbConnection {
    @Autowired
    private JdbcTemplate jdbcTemplate;

    public Integer getDBConnection(){
        Integer result = jdbcTemplate.queryForObject("SELECT 1 FROM dual", Integer.class);
              return result;
    }
}
