/*
 * Provides MYSQLDBService as the CommonDataAccessLayer implementation under the bean name
 * "dbaccess".
 */
package com.obnotec.stripe.dpa.adapter.auth.config.bean;

import com.obnotec.stripe.dpa.infrastructure.datalayer.CommonDataAccessLayer;
import com.obnotec.stripe.dpa.infrastructure.datalayer.MYSQLDBService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DAOBeanConfiguration {

  /**
   * Consumers that inject by this name receive the MySQL-backed data layer.
   */
  @Bean("dbaccess")
  public CommonDataAccessLayer getCommonDataAccessLayer() {
    return new MYSQLDBService();
  }
}
