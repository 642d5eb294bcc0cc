package io.telnetia.jianyin;

/**
 * App 运行环境（AppContext 持有一个实例，目前没有需要读取的配置）
 */
public class AppEnvironment {
}
