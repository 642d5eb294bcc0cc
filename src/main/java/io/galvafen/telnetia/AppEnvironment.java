package io.galvafen.telnetia;

/**
 * 应用运行环境，AppContext 创建时生成，目前不带任何配置项
 */
public class AppEnvironment {
}
