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

CREATE TABLE IF NOT EXISTS tickets (
    id VARCHAR(64) PRIMARY KEY,
    numero_order INT,
    type VARCHAR(32),
    table_id INT,
    date_order TIMESTAMP,
    status VARCHAR(16) DEFAULT 'pending',
    user_id VARCHAR(64),
    nb_print INT DEFAULT 0,
    nb_print_facture INT DEFAULT 0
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
