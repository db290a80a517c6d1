CREATE TABLE IF NOT EXISTS t_merchant (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    username VARCHAR(64),
    password VARCHAR(64),
    email VARCHAR(128),
    deleted TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merchant_key (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT,
    secret_key VARCHAR(64),
    content VARCHAR(1024),
    model VARCHAR(64),
    total_price DOUBLE,
    use_price DOUBLE,
    residue_price DOUBLE,
    remark VARCHAR(255),
    weight INT NOT NULL DEFAULT 1,
    is_open TINYINT(1) NOT NULL DEFAULT 1,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merchant_keys (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_keys VARCHAR(128),
    total_tokens INT,
    use_token INT,
    residue_token INT,
    expire_time DATETIME
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merchant_private_key (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT,
    merchant_key_id BIGINT,
    private_key VARCHAR(128),
    model VARCHAR(64),
    total_price INT,
    use_price INT,
    residue_price INT,
    total_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    use_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    residue_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    create_time DATETIME,
    expire_time DATETIME,
    remark VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merchant_private_price (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    private_key VARCHAR(128),
    model VARCHAR(64),
    input_price INT,
    response_price INT,
    total_price INT,
    residue_price INT,
    input_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    response_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    total_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    residue_price_b DECIMAL(20, 6) NOT NULL DEFAULT 0,
    deleted TINYINT(1) NOT NULL DEFAULT 0,
    create_time DATETIME,
    use_date VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_merchant_msg_web (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_key_id BIGINT,
    merchant_keys VARCHAR(128),
    model VARCHAR(64),
    message TEXT,
    response TEXT,
    input_token INT,
    response_token INT,
    total_tokens INT,
    input_price DECIMAL(20, 6),
    response_price DECIMAL(20, 6),
    total_price DECIMAL(20, 6),
    create_time DATETIME,
    use_date VARCHAR(10)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_channel_config (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    merchant_id BIGINT,
    name VARCHAR(64),
    type INT,
    base_url VARCHAR(255),
    models VARCHAR(255),
    is_open TINYINT(1) NOT NULL DEFAULT 1,
    models_mapping VARCHAR(1024),
    deleted TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_channel_key (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    channel_id BIGINT,
    channel_key VARCHAR(255),
    is_open TINYINT(1) NOT NULL DEFAULT 1,
    deleted TINYINT(1) NOT NULL DEFAULT 0
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS t_config_data (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    config_key VARCHAR(64) NOT NULL UNIQUE,
    config_value VARCHAR(255)
) DEFAULT CHARSET = utf8mb4;

INSERT IGNORE INTO t_config_data (config_key, config_value) VALUES ('is_open_channel', '1'), ('is_open_ai', '1');
