-- Schéma de la caisse (H2). Exécuté à chaque ouverture de Session : rien n'est recréé.
CREATE TABLE IF NOT EXISTS people (
    id VARCHAR(64) PRIMARY KEY,
    name VARCHAR(255) NOT NULL
);
MERGE INTO people (id, name) KEY (id) VALUES ('0', 'Administrateur');

CREATE TABLE IF NOT EXISTS marque_nf (
    id INT PRIMARY KEY,
    company VARCHAR(255),
    adresse1 VARCHAR(255),
    zip_code VARCHAR(16),
    city VARCHAR(255),
    country VARCHAR(255),
    siret VARCHAR(32),
    code_naf VARCHAR(16),
    intra_tva VARCHAR(32)
);
MERGE INTO marque_nf (id) KEY (id) VALUES (1);

CREATE TABLE IF NOT EXISTS printers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    type VARCHAR(32),
    name_printer VARCHAR(255),
    ip VARCHAR(64),
    width INT DEFAULT 42,
    number INT DEFAULT 1,
    type_printer VARCHAR(16),
    port VARCHAR(64),
    band_rate VARCHAR(16)
);

CREATE TABLE IF NOT EXISTS categories (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS products (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    price DOUBLE,
    category_id INT,
    tax DOUBLE DEFAULT 10,
    printer_id INT,
    ref_web VARCHAR(64)
);

CREATE TABLE IF NOT EXISTS product_sizes (
    id INT AUTO_INCREMENT PRIMARY KEY,
    product_id INT,
    label_size VARCHAR(64),
    price DOUBLE
);

CREATE TABLE IF NOT EXISTS tables_salle (
    id INT AUTO_INCREMENT PRIMARY KEY,
    number INT,
    number_person INT
);

CREATE TABLE IF NOT EXISTS caisse (
    id INT AUTO_INCREMENT PRIMARY KEY,
    fond_caisse DOUBLE,
    ouverte BOOLEAN,
    date_open TIMESTAMP,
    address_mac VARCHAR(64),
    date_close TIMESTAMP,
    user_open VARCHAR(64),
    user_close VARCHAR(64),
    fond_close DOUBLE,
    type_periode VARCHAR(16),
    chemin VARCHAR(255)
);

-- status: pending, paid, canceled
CREATE TABLE IF NOT EXISTS tickets (
    id VARCHAR(64) PRIMARY KEY,
    numero_order INT,
    type VARCHAR(32),
    table_id INT,
    date_order TIMESTAMP,
    status VARCHAR(16) DEFAULT 'pending',
    user_id VARCHAR(64),
    date_paid TIMESTAMP,
    raison VARCHAR(255),
    user_cancel VARCHAR(64),
    date_cancel TIMESTAMP,
    nb_print INT DEFAULT 0,
    nb_print_facture INT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS ticket_lines (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(64),
    product_id INT,
    name VARCHAR(255),
    price DOUBLE,
    multiply DOUBLE,
    units_paid DOUBLE DEFAULT 0,
    tax DOUBLE,
    printer_id INT,
    next BOOLEAN DEFAULT FALSE,
    menu BOOLEAN DEFAULT FALSE,
    ref_web VARCHAR(64),
    externe BOOLEAN DEFAULT FALSE
);

-- the products of a menu line (ProductTicket)
CREATE TABLE IF NOT EXISTS line_products (
    id INT AUTO_INCREMENT PRIMARY KEY,
    line_id INT,
    id_carte INT,
    name_carte VARCHAR(255),
    id_product INT,
    name_product VARCHAR(255),
    number_product INT,
    price_product DOUBLE,
    printer_id INT,
    index_carte INT
);

-- the options of a line (OptionItemOrder)
CREATE TABLE IF NOT EXISTS line_options (
    id INT AUTO_INCREMENT PRIMARY KEY,
    line_id INT,
    id_carte INT,
    name_carte VARCHAR(255),
    id_product INT,
    name_product VARCHAR(255),
    supplement INT,
    name_supplement VARCHAR(255),
    number_option INT,
    is_bold BOOLEAN,
    price DOUBLE,
    index_carte INT,
    number_free INT,
    separate BOOLEAN,
    multiple BOOLEAN
);

CREATE TABLE IF NOT EXISTS payments (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ticket_id VARCHAR(64),
    name VARCHAR(64),
    total DOUBLE,
    paid DOUBLE,
    date_payment TIMESTAMP
);

CREATE TABLE IF NOT EXISTS ticket_avoir (
    id INT AUTO_INCREMENT PRIMARY KEY,
    amount DOUBLE,
    date_creation TIMESTAMP,
    date_expiration TIMESTAMP,
    used BOOLEAN DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS stock (
    product_id INT,
    location VARCHAR(64),
    units DOUBLE,
    PRIMARY KEY (product_id, location)
);

CREATE TABLE IF NOT EXISTS stock_history (
    id INT AUTO_INCREMENT PRIMARY KEY,
    product_id INT,
    location VARCHAR(64),
    units DOUBLE,
    reason VARCHAR(255),
    date_move TIMESTAMP
);

CREATE TABLE IF NOT EXISTS duplicata (
    id INT AUTO_INCREMENT PRIMARY KEY,
    id_ticket VARCHAR(64),
    id_doc VARCHAR(64),
    nbre_ligne INT,
    type_doc VARCHAR(64),
    user_operator VARCHAR(64),
    num_doc INT,
    date_print TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);
